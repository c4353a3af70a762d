/*
 * Describes only the shape of an examinee list reply, giving the ids, name and application info
 * for each item. getRequestUrl returns null, and no params, bean class or bean hook are
 * overridden.
 */
package tv.galsania.onlinegrading.struct.impl;

import java.util.List;

import tv.galsania.onlinegrading.struct.base.StructBase;

public class StructExaminee extends StructBase {

    @Override
    protected String getRequestUrl() {
        return null;
    }

    public static class StructBean extends BaseBean {

        public List<ItemBean> datas;

        public static class ItemBean {

            public String aid;

            public String lid;

            public String eid;

            public String truename;

            public String applyinfo;

        }
    }
}

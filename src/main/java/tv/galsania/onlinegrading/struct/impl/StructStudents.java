/*
 * Loads the examinee list and turns it into an alphabetic directory. onGetBean stores the parsed
 * bean, and onResponseSuccess calls filledData. filledData copies each entry's eid and name into a
 * DirectoryItemBean and tags it with the uppercase first letter of the name's pinyin spelling, or
 * "#" when that letter is not A–Z. It then sorts the list with PinyinComparator. filledData reads
 * mBean, so the bean must already be stored when onResponseSuccess runs.
 */
package tv.galsania.onlinegrading.struct.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;
import tv.galsania.onlinegrading.ui.PinyinHelper;

/**
 * 考生管理
 */
public class StructStudents extends StructBase {
    public StructBean mBean;
    /**
     * filledData clears and refills this list, so it holds only the latest response, sorted by
     * sortLetters.
     */
    public ArrayList<DirectoryItemBean> mSourceDateList = new ArrayList<DirectoryItemBean>();

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getExamineeListUrl(getSessionId());
    }

    @Override
    protected Class<?> getBeanClass() {
        return StructBean.class;
    }

    @Override
    protected void onGetBean(BaseBean bean) {
        mBean = (StructBean) bean;
    }

    @Override
    protected void onResponseSuccess(BaseBean bean) {
        filledData();
    }

    private void filledData() {
        mSourceDateList.clear();
        // datas and examineelist must be non-null, and an empty examineelist leaves the directory
        // empty.
        for (int i = 0; i < mBean.datas.examineelist.size(); i++) {
            StructBean.DataBean.ItemBean item = mBean.datas.examineelist.get(i);
            DirectoryItemBean directoryItem = new DirectoryItemBean();
            directoryItem.eid = item.eid;
            directoryItem.truename = item.truename;

            //汉字转换成拼音
            String pinyin = PinyinHelper.getInstance().getSpelling(directoryItem.truename);
            // The spelling must not be empty. For example, "zhang" gives "Z", while a spelling
            // that starts with "1" gives "1", which fails the A–Z test and becomes "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                directoryItem.sortLetters = sortString.toUpperCase();
            } else {
                directoryItem.sortLetters = "#";
            }

            mSourceDateList.add(directoryItem);
        }
        // Collections.sort is stable, so examinees with the same letter keep the order the server
        // sent.
        Collections.sort(mSourceDateList, new PinyinComparator());
    }

    private static class PinyinComparator implements Comparator<DirectoryItemBean> {

        @Override
        public int compare(DirectoryItemBean o1, DirectoryItemBean o2) {
            // Equal letters tie, and "#" sorts after every letter. For example, ("B","#") gives
            // -1, ("#","A") gives 1, and ("C","A") falls through to compareTo, which gives 2.
            if (o1.sortLetters.equals(o2.sortLetters)) {
                return 0;
            }
            if (o1.sortLetters.equals("@") || o2.sortLetters.equals("#")) {
                return -1;
            } else if (o1.sortLetters.equals("#") || o2.sortLetters.equals("@")) {
                return 1;
            } else {
                return o1.sortLetters.compareTo(o2.sortLetters);
            }
        }
    }

    public static class StructBean extends BaseBean {
        public DataBean datas;

        public static class DataBean {

            public String quantity;    // 已报考考生人数

            public List<ItemBean> examineelist;

            public static class ItemBean {
                public String eid;        // 考生ID

                public String truename;    // 考生姓名
            }
        }
    }

    /**
     * This is an inner class, so each instance belongs to the StructStudents that built it, and
     * filledData can set the private sortLetters.
     */
    public class DirectoryItemBean extends StructBean.DataBean.ItemBean {
        private String sortLetters;  //显示数据拼音的首字母

        public String getSortLetters() {
            return sortLetters;
        }
    }
}

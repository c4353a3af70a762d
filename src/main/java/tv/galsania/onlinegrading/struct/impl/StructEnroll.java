/*
 * Loads the examinees already applied for the sid given to setSid and turns them into an
 * alphabetic directory. On success, onResponseSuccess ignores its argument and calls filledData,
 * which reads mBean, so onGetBean must have stored the bean first. filledData copies each entry
 * into a DirectoryItemBean and gives it an index letter from the first letter of the name's
 * pinyin. It then sorts the copies in mSourceDateList with PinyinComparator.
 */
package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;
import tv.galsania.onlinegrading.ui.PinyinHelper;

public class StructEnroll extends StructBase {
    public static class StructBean extends BaseBean {
        public List<ItemBean> datas;

        public static class ItemBean {
            public String eid;
            public String truename;
            public String aid;
            public String lid;
            public String applyinfo;
        }
    }

    public StructBean mBean;
    private String mSid;
    public class DirectoryItemBean extends StructBean.ItemBean{
        private String sortLetters;

        public String getSortLetters() {
            return sortLetters;
        }
    }

    public ArrayList<DirectoryItemBean> mSourceDateList = new ArrayList<DirectoryItemBean>();

    public void setSid(String sid) {
        this.mSid = sid;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getAlreadyApplyExamineeUrl(getSessionId());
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

    @Override
    protected RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("sid", mSid);
        return params;
    }

    private void filledData(){
        // Cleared first so that each response rebuilds the directory instead of appending to it.
        mSourceDateList.clear();
        for(int i=0;i<mBean.datas.size();i++){
            StructBean.ItemBean bean=mBean.datas.get(i);
            DirectoryItemBean item=new DirectoryItemBean();
            item.eid=bean.eid;
            item.truename=bean.truename;
            item.aid=bean.aid;
            item.lid=bean.lid;
            item.applyinfo=bean.applyinfo;

            String pinyin = PinyinHelper.getInstance().getSpelling(item.truename);
            // A pinyin of "zhang" gives "Z", which matches [A-Z]; one starting with a digit or a
            // symbol gives "#". An empty pinyin would make substring throw.
            String sortString=pinyin.substring(0, 1).toUpperCase();
            if(sortString.matches("[A-Z]")){
                item.sortLetters=sortString.toUpperCase();
            }else{
                item.sortLetters="#";
            }
            mSourceDateList.add(item);
        }
        // Collections.sort is stable, so names sharing a letter keep their response order.
        Collections.sort(mSourceDateList, new PinyinComparator());
    }

    private static class PinyinComparator implements Comparator<DirectoryItemBean> {

        @Override
        public int compare(DirectoryItemBean o1, DirectoryItemBean o2) {
            // Equal markers compare as 0, so two "#" entries keep their order.
            if (o1.sortLetters.equals(o2.sortLetters)) {
                return 0;
            }
            // "#" always sorts after letters: "A" against "#" hits this branch and returns -1,
            // which puts "A" first.
            if (o1.sortLetters.equals("@")
                    || o2.sortLetters.equals("#")) {
                return -1;
            } else if (o1.sortLetters.equals("#")
                    || o2.sortLetters.equals("@")) {
                return 1;
            } else {
                // Two letters compare by String.compareTo, so "B" against "K" is negative and B
                // comes first.
                return o1.sortLetters.compareTo(o2.sortLetters);
            }
        }
    }
}

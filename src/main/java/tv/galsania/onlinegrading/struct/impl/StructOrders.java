/*
 * Pages through the user's orders as a ListStruct, optionally filtered by year and payment state.
 * setFilter stores the filter and then empties and resets the list. getParams sends only the
 * filters that are set, and getList returns the reply's datas of order items.
 */
package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.RequestParams;

import java.util.List;

import tv.galsania.onlinegrading.struct.base.ListStruct;
import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructOrders extends ListStruct {

    private int mYear = -1;
    private int mState = -1;

    /**
     * These are the state codes sent as orstate. StateAll is -1, which getParams leaves out.
     */
    public static final int StateAll = -1;
    public static final int StateNotPayed = 0;
    public static final int StatePayed = 1;
    public static final int StatePayFailed = 2;


    @Override
    protected String getRequestUrl() {
        return ApiUrls.getMyOrderUrl(currentPage() + 1, getSessionId());
    }

    /**
     * Maps a list position to a state by subtracting one: position 0 gives StateAll (-1), 1 gives
     * StateNotPayed (0), and 3 gives StatePayFailed (2). getPosition does the reverse.
     */
    public static int getState(int position) {
        return position - 1;
    }

    public static int getPosition(int state) {
        return state + 1;
    }

    /**
     * A year of -1 leaves the year filter out, just as StateAll leaves out orstate.
     */
    public void setFilter(int year, int state) {
        mYear = year;
        mState = state;
        clear();
        reset();
    }

    @Override
    protected RequestParams getParams() {

        RequestParams param = new RequestParams();

        if (mYear != -1) {
            param.put("year", mYear);
        }

        if (mState != -1) {
            param.put("orstate", mState);
        }

        return param;
    }

    @Override
    protected Class<?> getBeanClass() {
        return StructBean.class;
    }

    @Override
    protected List<?> getList(StructBase.BaseBean bean) {
        return ((StructBean) bean).datas;
    }

    public static class StructBean extends StructBase.BaseBean {

        public List<ItemBean> datas;


        public static class ItemBean {


            public String oid;

            public String orid;

            public String title;

            public int num;

            public int price;

            public int total;

            public int orstate;

            public String creatime;

        }
    }
}

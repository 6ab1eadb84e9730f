/*
 * Lists the app's log entries in a RecyclerView, filtered by a search keyword and shown either in
 * stored order or reversed, with a drawer that displays a tapped entry's stack trace. initView
 * finds the views, builds the adapter, wires the MenuManager and then loads the data. updateData
 * runs again whenever the menu changes the keyword or the ordering. Each rebuild copies entries
 * from AppLogManager into a new list and passes it to the adapter in a posted task, and tapping a
 * tag inside an entry puts its text into the search box.
 */
package com.jalnoren.plugin.debugsystem.ui.fragment;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoren.base.BaseAdapter;
import com.jalnoren.base.BaseViewHolder;
import com.jalnoren.plugin.debugsystem.R;
import com.jalnoren.plugin.debugsystem.base.BaseFragment;
import com.jalnoren.plugin.debugsystem.bean.AppLogBean;
import com.jalnoren.plugin.debugsystem.manage.AppLogManager;
import com.jalnoren.plugin.debugsystem.manage.MenuManager;
import com.jalnoren.plugin.debugsystem.manage.TagManager;
import com.jalnoren.utils.UIUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * log信息fragment
 */
public class AppLogFragment extends BaseFragment {

    private RecyclerView rvLog, rvStackTrace;
    private BaseAdapter mAdapter;
    private DrawerLayout drawerLayout;
    private String mKeyWord;
    private MenuManager menuManager;

    /**
     * When true, each entry is inserted at the head of the list, and the layout manager's
     * stackFromEnd is given the opposite value.
     */
    private boolean isStackFromEnd = true;
    private LinearLayoutManager layoutManager;
    /**
     * Formats each entry's time for its tag row, for example 14:03:07.250.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA);

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_app_log;
    }

    @Override
    public void initView() {
        rvLog = (RecyclerView) mView.findViewById(R.id.rv_log);
        rvStackTrace = (RecyclerView) mView.findViewById(R.id.rv_stack_trace);
        drawerLayout = (DrawerLayout) mView.findViewById(R.id.drawer);
        // This must run before initSetting and updateData, because the menu callback uses
        // layoutManager and updateData posts to mAdapter.
        initRecyclerView();
        initSetting();
        updateData();
    }

    private void initSetting() {
        menuManager = new MenuManager(mView);
        menuManager.setCallback(new MenuManager.Callback() {
            @Override
            public void search(String keyWord) {
                // A null or empty keyword turns filtering off in updateData.
                mKeyWord = keyWord;
                updateData();
            }

            @Override
            public void setStackFromEnd(boolean isStackFromEnd) {
                AppLogFragment.this.isStackFromEnd = isStackFromEnd;
                // The layout manager gets the inverse flag, the same way initRecyclerView sets it.
                layoutManager.setStackFromEnd(!AppLogFragment.this.isStackFromEnd);
                updateData();
            }
        });
    }

    /**
     * 按排列方向把日志加到列表头部或尾部
     */
    public void addFirstData(List<AppLogBean> appLogBeans, AppLogBean data) {
        // For stored entries A, B, C, a true flag gives the list C, B, A; otherwise it stays A, B,
        // C.
        if (isStackFromEnd) {
            appLogBeans.add(0, data);
        } else {
            appLogBeans.add(data);
        }
    }

    private void updateData() {
        try {
            List<AppLogBean> appLogBeans = new ArrayList<>();
            // Null entries are skipped; with a keyword set, only entries that
            // TagManager.isContains matches on message, tag and log type name are kept.
            for (AppLogBean data : AppLogManager.getInstance().getAppLogBeans()) {
                if (data == null) {
                    continue;
                }
                String msg = data.getMsg();
                if (!TextUtils.isEmpty(mKeyWord)) {
                    if (TagManager.isContains(mKeyWord, msg, data.getTag(),
                            TagManager.getLogType(data.getType()))) {
                        addFirstData(appLogBeans, data);
                    }
                } else {
                    addFirstData(appLogBeans, data);
                }
            }

            // The adapter receives the freshly built list in a posted task, not directly.
            UIUtil.postTaskSafely(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setData(appLogBeans);
                }
            });
        } catch (Exception e) {
            // Any failure while building the list is only printed, and the previous list stays on
            // screen.
            e.printStackTrace();
        }
    }

    /**
     * 点击标签时把标签文字设为搜索关键字
     */
    private BaseAdapter.OnRecyclerViewItemDataClickListener listener = new BaseAdapter.OnRecyclerViewItemDataClickListener<String>() {
        @Override
        public void onItemClick(String data, int pos) {
            // menuManager is created in initSetting, after the adapter that uses this listener, so
            // it is checked for null first.
            if (menuManager != null) {
                menuManager.setSearchText(data);
            }
        }
    };

    private void initRecyclerView() {
        // The adapter starts with no data until updateData fills it.
        mAdapter = new BaseAdapter<AppLogBean>(R.layout.item_list, null) {
            @Override
            protected void convert(BaseViewHolder helper, AppLogBean data) {
                TextView textView = (TextView) helper.getView(R.id.tv_msg);
                // The message and the current keyword go to TagManager together for display.
                TagManager.initKeyword(textView, data.getMsg(), mKeyWord);
                RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.rv_tag);
                TagManager.initTagRv(recyclerView, listener, TagManager.getLogType(data.getType()),
                        sdf.format(new Date(data.getTime())), data.getTag());
            }
        };
        mAdapter.setItemClickListner(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The cast holds because updateData only ever gives the adapter lists of
                // AppLogBean.
                AppLogBean appLogBean = (AppLogBean) mAdapter.getData(position);
                List<StackTraceElement> stackTraceElements = appLogBean.getStackTraceElements();
                TagManager.showStackTrace(drawerLayout, rvStackTrace, stackTraceElements);
            }
        });
        layoutManager = new LinearLayoutManager(getContext());
        // Applies the inverse flag at startup so the first layout matches how addFirstData orders
        // the list.
        layoutManager.setStackFromEnd(!isStackFromEnd);
        rvLog.setLayoutManager(layoutManager);
        rvLog.setAdapter(mAdapter);
    }

}

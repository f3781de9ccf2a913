/*
 * Shows the family phone numbers fetched from the web service as a swipeable list, where each row
 * can be moved to the top or deleted. onCreate looks up the views, builds the adapter and swipe
 * menu, and then starts a load. onResume starts another load, so the list is fetched again each
 * time the screen comes back to the front. Every server call runs through doAsync and reports back
 * in a callback, which updates personList and tells the adapter to redraw. personList is the one
 * piece of shared state: the adapter reads it, each load replaces it, and the swipe actions
 * reorder or shrink it by row position.
 */
package com.belradex.android.lhbabycare.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.task.Callback;
import com.belradex.android.lhbabycare.ui.base.BaseActivity;
import com.belradex.android.lhbabycare.utils.WsHelper;
import com.belradex.android.lhbabycare.view.MyActionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 亲情号码
 */
public class SetPersonNumActivity extends BaseActivity {
    private SwipeMenuListView mListView;
    private MyActionBar actionBar;

    /**
     * Entries as the server returns them, one string per contact in name-number form. It stays
     * null until the first successful load, and the adapter treats null as zero rows.
     */
    private List<String> personList;
    private Myadapter myadapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_person_num);
        // Order matters: views are looked up, then initView creates myadapter, and only then does
        // initData start a load whose callback calls myadapter.notifyDataSetChanged().
        findViewById();
        initView();
        initData();

    }

    private void initData() {
        // The loading bar is hidden in the callback on every outcome, including empty and timeout
        // replies.
        actionBar.showLoadingProgessBar();
        doAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return WsHelper.getPhoneBook();
            }
        }, new Callback<String>() {
            @Override
            public void onCallback(String pCallbackValue) {
                actionBar.hideLoadingProgessBar();
                // An empty reply, or the literal text null, keeps whatever list is already shown
                // and only shows a no-contacts message.
                if(pCallbackValue==null||pCallbackValue.equals("")||pCallbackValue.equals("null")){
                    showMessageShort("无联系人");
                }else if("ConnectTimeout".equals(pCallbackValue) || "SocketTimeout".equals(pCallbackValue)){
                   showMessageShort("网络异常，请重试...");
                }else{
                    // A fresh list replaces the old one, so repeated loads from onResume never
                    // append duplicates. For example, "A-1,B-2" gives two rows, A-1 and B-2.
                    personList=new ArrayList<>();
                    String[] result=pCallbackValue.split(",");
                    for(int i=0;i<result.length;i++){
                        personList.add(result[i]);
                    }
                    myadapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    protected void findViewById() {
        actionBar= (MyActionBar) findViewById(R.id.action_bar);
        mListView= (SwipeMenuListView) findViewById(R.id.sml_consultation);
    }

    @Override
    protected void initView() {
        actionBar.setTitleText(R.string.person,R.color.white);
        actionBar.setActionButtonImage(R.drawable.ic_add);
        actionBar.hideProcessingProgessBar();
        // The add button opens AddPerson. When that screen closes, onResume reloads the list, so a
        // newly added contact appears here.
        actionBar.bindAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(AddPerson.class);
            }
        });

        myadapter=new Myadapter();
        mListView.setAdapter(myadapter);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Called for each menu the list builds. The order of addMenuItem calls sets the index
            // that onMenuItemClick receives: the grey top item is index 0 and the red delete icon
            // is index 1.
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                        0xCE)));
                // set item width
                openItem.setWidth(dp2px(90));
                // set item title
                openItem.setTitle("置顶");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);



        // step 2. listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {

                // index is the position of the tapped button in the menu built by the creator
                // above, so these cases must follow the order in which create adds the items.
                switch (index) {
                    case 0:
                        // 置顶
                        actionBar.showProcessingProgessBar();
                        doAsync(new Callable<String>() {
                            @Override
                            public String call() throws Exception {
                                // Only the row position is sent, as text. No name or number goes
                                // with it.
                                return WsHelper.topPhoneBook(String.valueOf(position));
                            }
                        }, new Callback<String>() {
                            @Override
                            public void onCallback(String pCallbackValue) {
                                actionBar.hideProcessingProgessBar();
                                // Any non-empty reply that is not a timeout marker counts as
                                // success, and the reply text itself is shown to the user as the
                                // message.
                                if (pCallbackValue == null || pCallbackValue.equals("")) {
                                   showMessageShort(pCallbackValue);
                                } else if ("ConnectTimeout".equals(pCallbackValue) || "SocketTimeout".equals(pCallbackValue)) {
                                    showMessageShort("网络异常，请重试...");
                                } else {
                                      // Moves the entry to the front without a reload. For
                                      // example, topping position 2 of [A, B, C] gives [C, A, B].
                                      String person=personList.get(position);
                                      personList.remove(position);
                                      personList.add(0,person);
                                      myadapter.notifyDataSetChanged();
                                      showMessageShort(pCallbackValue);
                                }
                            }
                        });
                        break;
                    case 1:
                        // 删除
                        actionBar.showProcessingProgessBar();
                        doAsync(new Callable<String>() {
                            @Override
                            public String call() throws Exception {
                                return WsHelper.delPhoneBook(String.valueOf(position));
                            }
                        }, new Callback<String>() {
                            @Override
                            public void onCallback(String pCallbackValue) {
                                actionBar.hideProcessingProgessBar();
                                if (pCallbackValue == null || pCallbackValue.equals("")) {
                                    showMessageShort(pCallbackValue);
                                } else if ("ConnectTimeout".equals(pCallbackValue) || "SocketTimeout".equals(pCallbackValue)) {
                                    showMessageShort("网络异常，请重试...");
                                } else {
                                    // Removing by position shifts later rows up by one. For
                                    // example, deleting position 0 of [A, B, C] leaves [B, C].
                                    personList.remove(position);
                                    myadapter.notifyDataSetChanged();
                                    showMessageShort(pCallbackValue);
                                }
                            }
                        });
                        break;
                }
                return false;
            }
        });
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });
    }


    /**
     * applyDimension multiplies by the screen density, and the int cast drops any fraction. At a
     * density of 1.5, 90 dp becomes 135 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();//重新刷新数据，方便在相关页面做了修改后这边数据可以更新
    }

     /**
      * Adapter over personList that holds no data of its own. Every change to personList must be
      * followed by notifyDataSetChanged, or the list shows stale rows.
      */
     class Myadapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return personList!=null?personList.size():0 ;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so a row's id changes when rows above it are moved or
            // removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycles rows. A new view is inflated, and its two text views are cached in a
            // ViewHolder tag, only when no old view is passed in; later calls read the holder back
            // from the tag.
            if(convertView==null){
                convertView=LayoutInflater.from(SetPersonNumActivity.this).inflate(R.layout.list_person, null);
                viewHolder=new ViewHolder();
                //赋值
                viewHolder.tvPerson= (TextView) convertView.findViewById(R.id.tv_person);
                viewHolder.tvPersonNum= (TextView) convertView.findViewById(R.id.tv_peson_num);
                convertView.setTag(viewHolder);
            }else{
                //取值
                viewHolder= (ViewHolder) convertView.getTag();
            }
            if(personList!=null){
                // Each entry is split on '-', with the first part going to the name view and the
                // second to the number view. For "A-123" the name is A and the number is 123.
                String parts[]=personList.get(position).split("-");
                viewHolder.tvPerson.setText(parts[0]);
                viewHolder.tvPersonNum.setText(parts[1]);
            }
            return convertView;
        }

        class ViewHolder{
            TextView tvPerson;
            TextView tvPersonNum;
        }
    }
}

/*
 * Shows the saved locations and lets the user add or delete them. The list is reloaded from
 * LocalInfoStore on each resume, so entries saved by LocalAddActivity appear on return. Deletes
 * come back from the adapter's swipe callback, and they update both the store and the in-memory
 * list.
 */
package cn.sylato.activity.local;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.widget.FamilyListAdapter;

import com.cysatec.database.LocalInfoStore;

import java.util.List;

public class LocalListActivity extends BaseActivity implements FamilyListAdapter.onSwipeListener {

    private String TAG = "kai..LocalList";

    @BindView(R.id.family_lv)
    public ListView familyLv;
    @BindView(R.id.family_add_ll)
    public RelativeLayout addBtn;
    private View addDeviceView;
    private FamilyListAdapter adapter;
    private List<LocalInfo> localInfoList ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_family_list);
        super.onCreate(savedInstanceState);

        initView();
    }

    @Override
    public void onResume() {
        // Reloading here, not in onCreate, is what picks up a location added on the add screen
        // after it finishes.
        getFamilyList();
        super.onResume();
    }

    private void initView() {
        setTitle(getString(R.string.family_add_list_title));

        // The footer row serves as an in-list add button. It is added before any adapter is set.
        addDeviceView = getLayoutInflater().inflate(R.layout.camera_list_foot, null);
        TextView addDeviceTV = addDeviceView.findViewById(R.id.add_tv);
        addDeviceTV.setText(R.string.family_add);
        familyLv.addFooterView(addDeviceView);

        familyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions at or past the data size can only be the footer, so only that row
                // opens the add screen.
                if (position>=localInfoList.size())
                    startActivity(new Intent(LocalListActivity.this, LocalAddActivity.class));
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LocalListActivity.this, LocalAddActivity.class));
            }
        });


    }

    /**
     * A new adapter is built on every call and gets this activity as its swipe listener, and
     * refreshList then applies the empty state.
     */
    private void getFamilyList() {

        localInfoList = new LocalInfoStore(this).queryAll();
        adapter = new FamilyListAdapter(this);
        adapter.setOnDelListener(this);
        familyLv.setAdapter(adapter);
        adapter.setData(localInfoList);

        refreshList();

    }

    /**
     * The record is deleted by its database id, then removed from the cached list by object
     * identity so the adapter and the empty check see the new size.
     */
    private void deleteFamily(LocalInfo localInfo) {
        Log.d(TAG,"deleteFamily="+localInfo.getId());
        new LocalInfoStore(this).delete(localInfo.getDbId());
        localInfoList.remove(localInfo);
        adapter.setData(localInfoList);
        refreshList();
    }


    /**
     * With no locations the list is hidden and the standalone add button is shown. Otherwise the
     * list, with its footer add row, is shown.
     */
    private void  refreshList(){
        if (localInfoList.size()==0){
            addBtn.setVisibility(View.VISIBLE);
            familyLv.setVisibility(View.GONE);
        }else {
            addBtn.setVisibility(View.GONE);
            familyLv.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onDel(int pos) {

        // The position comes from the adapter and indexes the same list passed to setData.
        deleteFamily(localInfoList.get(pos));

    }

    @Override
    public void onModify(int pos) {

    }


}

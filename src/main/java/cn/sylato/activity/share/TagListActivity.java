/*
 * Manages the share tags of one device, each with a name and a permission string: it lists tags,
 * adds, renames and deletes them, toggles permissions, and opens the QR share screen for a tag.
 * The tags are loaded once in onCreate and kept in tagJsonBeanList; the adapter shows that list
 * and every row callback indexes it by position. Every change goes through addShareTag, which
 * sends one add-or-update request. When the server returns code 0, the same change is applied to
 * the local list and the list is handed back to the adapter. Status 1 keeps or creates a tag, and
 * status 2 deletes it.
 */
package cn.sylato.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.activity.adddevice.QrCodeShareInfoActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.json.ShareTagAddJsonBean;
import cn.sylato.bean.json.ShareTagJsonBean;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;
import cn.sylato.widget.DialogUtil;
import cn.sylato.widget.ShareTagListAdapter;

import com.cysatec.api.DeviceApi;
import com.cysatec.CameraSession;
import com.cysatec.cache.DeviceRegistry;
import com.cysatec.dialog.DialogHelper;
import com.cysatec.fragment.MainCameraFragment;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class TagListActivity extends BaseActivity implements View.OnClickListener, ShareTagListAdapter.onClickListener {

    @BindView(R.id.tag_lv)
    public ExpandableListView TagLv;
    @BindView(R.id.add_btn_ll)
    public RelativeLayout addRl;

    private String uid;
    private ShareTagListAdapter shareTagListAdapter;
    private DeviceInfo deviceInfo;
    private DeviceApi client = DeviceApi.getInstance();
    /**
     * Local copy of the tags with status 1. The first load appends to it, and each successful
     * change edits it in place, so row positions map straight into it.
     */
    List<ShareTagJsonBean.Resp.DataBean> tagJsonBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_share_tag);
        super.onCreate(savedInstanceState);
        uid = getIntent().getStringExtra("uid");
        Log.d("dev..","share:"+uid);
        setTitle(getString(R.string.share_tag_manager));

        initView();
        initData();
    }

    private void initView() {
        shareTagListAdapter = new ShareTagListAdapter(this);
        shareTagListAdapter.setOnClickListener(this);
        addRl.setOnClickListener(this);
        TagLv.setAdapter(shareTagListAdapter);

        // deviceInfo is set only when a uid was given and the device is known; otherwise it stays
        // null.
        if (uid != null) {
            CameraSession camera = MainCameraFragment.findDeviceByUid(uid);
            if (null != camera) {
                deviceInfo = camera.deviceInfo;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    private void initData() {
        if (uid != null) {
            CameraSession camera = MainCameraFragment.findDeviceByUid(uid);
            if (null != camera) {
                deviceInfo = camera.deviceInfo;
            }
        }
        // Called only from onCreate. The list is not cleared first, so the fetched tags are
        // appended to what it already holds.
        getShareTagList();

    }


    /**
     * Handles the add button. The dialog's commit checks the name against existing tags before the
     * empty check, then creates the tag with status 1.
     */
    @Override
    public void onClick(View v) {
        DialogUtil.getInstance().showAddTagDialog(TagListActivity.this, new DialogUtil.DialogTagCallback() {
            @Override
            public void commit(int position, String text, String permission) {
                for (ShareTagJsonBean.Resp.DataBean shareTagJsonBean : tagJsonBeanList) {
                    // An exact, case-sensitive match, so "Family" and "family" can both exist.
                    if (shareTagJsonBean.getName().equals(text)) {
                        getHelper().showMessage(R.string.share_tag_already_exists);
                        return;
                    }
                }
                if (StringUtils.isEmpty(text)) {
                    getHelper().showMessage(R.string.share_tag_name_nonull);
                    return;
                } else {
                    addShareTag(text, permission, 1, false, position);
                }

            }
        });
    }

    /**
     * Builds one request for any tag change. For a rename, the old name comes from tagJsonBeanList
     * at position and the new name goes in new_name; otherwise only name is set. Deletes also pass
     * isRename true, so name and new_name then hold the same value. A null permission is left out
     * of the request.
     */
    private void addShareTag(final String tagName, String permission, final int status, final boolean isRename, final int position) {
        ShareTagAddJsonBean shareTagJsonBean = new ShareTagAddJsonBean();
        if (isRename) {
            shareTagJsonBean.setNew_name(tagName);
            shareTagJsonBean.setName(tagJsonBeanList.get(position).getName());
        } else {
            shareTagJsonBean.setName(tagName);
        }
        if (permission != null) {
            shareTagJsonBean.setPermission(permission);
        }
        shareTagJsonBean.setUid(uid);
        shareTagJsonBean.setStatus(status);
        shareTagJsonBean.setUuid(""+ SharedPreferencesMaganger.getUUID(TagListActivity.this));
        httpClient.addUpdateShareTag(TagListActivity.this, shareTagJsonBean, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                showWaitDialog();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                // The dialog is dismissed before parsing, so a parse error still leaves it closed;
                // such errors are only logged.
                dismissWaitDialog();
                String response = new String(responseBody);
                Log.d("dev..", "addUpdateShareTag response=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Only code 0 changes the local list. Any other code leaves it as it was and
                    // shows no message.
                    if (code==0){
                        // Status 1 with isRename renames the row in place. Status 1 without it
                        // appends a row built from the name and permission the server returned.
                        // Any other status removes the row at position.
                        if (status==1) {
                            if (isRename) {
                                tagJsonBeanList.get(position).setName(tagName);
                            } else {

                                ShareTagAddJsonBean.Resp resp = new Gson().fromJson(response, ShareTagAddJsonBean.Resp.class);

                                // DataBean is an inner class of Resp, which is an inner class of
                                // ShareTagJsonBean, so an enclosing instance of each must be
                                // created to build it.
                                ShareTagJsonBean.Resp.DataBean data = new ShareTagJsonBean().new Resp().new DataBean();
                                data.setName(resp.getData().getName());
                                data.setPermission(resp.getData().getPermission());

                                tagJsonBeanList.add(data);
                            }
                        } else {
                            tagJsonBeanList.remove(position);
                        }
                        shareTagListAdapter.setData(tagJsonBeanList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("dev..", "addShareTag response:" + error.getMessage());
                dismissWaitDialog();
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    /**
     * Loads all tags of this device for the owner UUID and appends those with status 1 to
     * tagJsonBeanList. A response with another code, or one that fails to parse, leaves the list
     * unchanged and is only logged.
     */
    private void getShareTagList() {

        ShareTagJsonBean shareTagJsonBean = new ShareTagJsonBean();
        shareTagJsonBean.setUid(uid);
        shareTagJsonBean.setUuid(""+ SharedPreferencesMaganger.getUUID(TagListActivity.this));
        httpClient.getShareTagList(TagListActivity.this, shareTagJsonBean, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                showWaitDialog();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                dismissWaitDialog();
                String response = new String(responseBody);
                Log.d("dev..", "getShareTagList response=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        Gson gson = new Gson();
                        ShareTagJsonBean.Resp resp = gson.fromJson(response, ShareTagJsonBean.Resp.class);
                        List<ShareTagJsonBean.Resp.DataBean> data = resp.getData();
                        for (ShareTagJsonBean.Resp.DataBean list : data) {
                            // Skips tags whose status is not 1, the status addShareTag sends when
                            // keeping a tag.
                            if (list.getStatus()==1) {
                                tagJsonBeanList.add(list);
                            }
                        }
                        shareTagListAdapter.setData(tagJsonBeanList);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("dev..", "getShareTagList response:" + error.getMessage());
                dismissWaitDialog();
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }


    /**
     * Toggles the group at position: one call expands it, the next collapses it.
     */
    @Override
    public void onExpand(int position) {
        if (TagLv.isGroupExpanded(position)) {
            TagLv.collapseGroup(position);
        } else {
            TagLv.expandGroup(position);
        }

    }

    /**
     * Asks for confirmation, then sends the tag's current name and permission with status 2. The
     * row is removed only after the server answers with code 0.
     */
    @Override
    public void onDel(final int position) {
        //删除标签
        DialogHelper.getInstance().showConfirmDialog(TagListActivity.this, null, getString(R.string.ok), "是否删除该标签", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.getInstance().dismiss();
                ShareTagJsonBean.Resp.DataBean dataBean = tagJsonBeanList.get(position);
                addShareTag(dataBean.getName(), dataBean.getPermission(), 2, true, position);
            }
        });


    }

    /**
     * Opens the QR share screen for one tag, with the same device extras as the share list's
     * button plus the row's tag name. It does nothing when the registry has no device for the uid.
     */
    @Override
    public void onClick(int position) {
        CameraSession c = DeviceRegistry.findByUid(uid);
        if (c == null) {
            return;
        }
        String tag = tagJsonBeanList.get(position).getName();
        startActivity(new Intent(this, QrCodeShareInfoActivity.class)
                .putExtra("uid", uid)
                .putExtra("password", c.deviceInfo.viewPassword)
                .putExtra("zoneId", c.deviceInfo.zoneid)
                .putExtra("tag", tag)
                .putExtra("pkg", c.deviceInfo.hardware_pkg)
                .putExtra("isShare", true));

    }

    /**
     * Renames the tag at position after the same duplicate-name check used when adding. The
     * permission is read at the dialog's index and sent unchanged.
     */
    @Override
    public void onUpdate(final int position) {

        DialogUtil.getInstance().showEditTagDialog(TagListActivity.this, position, new DialogUtil.DialogTagCallback() {
            @Override
            public void commit(int index, String text, String permission) {

                for (ShareTagJsonBean.Resp.DataBean shareTagJsonBean : tagJsonBeanList) {
                    if (shareTagJsonBean.getName().equals(text)) {
                        getHelper().showMessage(R.string.share_tag_already_exists);
                        return;
                    }
                }
                addShareTag(text, tagJsonBeanList.get(index).getPermission(), 1, true, position);
            }
        });
    }


    /**
     * Toggles one permission on the tag at position: flag 1 adds or removes "1", and flag 2 adds
     * or removes "2". Any other flag leaves the string as it is but still sends it. The new string
     * is stored locally before the request is sent.
     */
    @Override
    public void onChecked(int position, int flag, boolean isChecked) {
        String permission = tagJsonBeanList.get(position).getPermission();
        if (flag == 1) {
            if (isChecked) {
                // Checking adds to a one-character string, so "2" becomes "1,2". Any other length,
                // including an empty string, gives "1" alone.
                if (permission.length() == 1) {
                    permission = "1" + "," + permission;
                } else {
                    permission = "1";
                }
            } else {
                // Unchecking removes the digit and every comma: "1,2" becomes ",2" and then "2".
                permission = permission.replace("1", "").replace(",", "");
            }

        }

        if (flag == 2) {
            if (isChecked) {
                if (permission.length() == 1) {
                    // Here the new digit goes last, so "1" becomes "1,2"; any other length gives
                    // "2" alone.
                    permission = permission + "," + "2";
                } else {
                    permission = "2";
                }

            } else {

                permission = permission.replace("2", "").replace(",", "");
            }

        }

        tagJsonBeanList.get(position).setPermission(permission);


        // Sent as a rename to the same name with status 1. On success only the name is rewritten
        // locally, and the permission already stored stays.
        addShareTag(tagJsonBeanList.get(position).getName(), tagJsonBeanList.get(position).getPermission(), 1, true, position);
    }
}

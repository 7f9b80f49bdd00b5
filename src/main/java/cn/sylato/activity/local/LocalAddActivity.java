/*
 * Collects a new location: a name first, then country and address, and saves it locally once the
 * server returns a zone id for the chosen country. The country field takes names from the
 * country_name_list array, and country_code_list is read as its parallel array, so the same index
 * links a name to a code. When location permission is available, an IP lookup runs in the
 * background and fills in the country and region. The result reaches the views through the
 * handler. Pressing add checks the fields, calls addFamilyToDB, and closes the screen after a
 * successful insert.
 */
package cn.sylato.activity.local;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.StringUtils;

import com.cysatec.api.ApiEndpoints;
import com.cysatec.api.DeviceApi;
import com.cysatec.database.LocalInfoStore;
import com.cysatec.dialog.DialogHelper;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalAddActivity extends BaseActivity {

    private String TAG = "kai..LocalAddActivity";
    @BindView(R.id.add_input_country_et)
    public AutoCompleteTextView countryEt;
    @BindView(R.id.add_input_country_ll)
    public LinearLayout countryLL;
    @BindView(R.id.add_input_name_et)
    public EditText nameEt;
    @BindView(R.id.add_input_province_et)
    public EditText provinceEt;
    @BindView(R.id.add_input_city_et)
    public EditText cityEt;
    @BindView(R.id.add_input_addr1_et)
    public EditText addr1Et;
    @BindView(R.id.add_input_addr2_et)
    public EditText addr2Et;
    @BindView(R.id.add_input_zip_et)
    public EditText zipCodeEt;
    @BindView(R.id.add_name_rl)
    public RelativeLayout nameRl;
    @BindView(R.id.add_next_btn)
    public Button nextBtn;
    @BindView(R.id.add_btn)
    public Button addBtn;

    private boolean isModify;

    private List<LocalInfo> localInfoList;
    /**
     * Filled by the IP lookup callback and read by the handler. Both start empty, so the fields
     * stay blank until a lookup succeeds.
     */
    private String country = "";
    private String region = "";
    /**
     * Counts the saved locations whose name contains the home string. It is used only to build the
     * default name.
     */
    private int homeIndex;
    /**
     * This field is created while the activity is built on the main thread, so setText runs on the
     * UI thread even though fillCountry's response may arrive elsewhere. Returning false leaves
     * the message to Handler's own handleMessage as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            countryEt.setText(country);
            provinceEt.setText(region);
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_family_add);
        super.onCreate(savedInstanceState);
        // Read once when the screen opens, only to pick the default name. Locations added later on
        // this screen are not counted.
        localInfoList = new LocalInfoStore(this).queryAll();
        setTitle(getString(R.string.family_add));
        initView();
        SoundPoolUtil.getInstance().play(this,1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops the sound started in onCreate so it does not keep playing after the screen leaves
        // the foreground.
        SoundPoolUtil.getInstance().stop();
        super.onPause();
    }

    private void initView() {
        //国家输入框
        ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(LocalAddActivity.this, android.R.layout.simple_dropdown_item_1line,
                getResources().getStringArray(R.array.country_name_list));

        countryEt.setAdapter(arr_adapter);
        // Gaining focus opens the full suggestion list. Losing focus clears any text that does not
        // exactly match an entry, so only listed names survive.
        countryEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                AutoCompleteTextView view = (AutoCompleteTextView) v;
                if (hasFocus) {
                    view.showDropDown();
                } else {
                    List<String> stringList = Arrays.asList(getResources().getStringArray(R.array.country_name_list));
                    if (!stringList.contains(countryEt.getText().toString())) {
                        countryEt.setText("");
                    }

                }

            }
        });

        nameEt.setText(R.string.home);
        // A name counts when it contains the home string anywhere, not only when it equals it.
        for (int i = 0; i < localInfoList.size(); i++) {
            if (localInfoList.get(i).getLocalName().contains(getString(R.string.home))) {
                homeIndex++;
            }
        }
        // With no matches the name stays as the plain home string. With two matches it becomes
        // that string followed by "-2".
        if (homeIndex > 0)
            nameEt.setText(getString(R.string.home) + "-" + homeIndex);
        checkPermission();
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty name is rejected. The name section is then hidden so the address
                // fields take over the screen, and no other check is made.
                if (nameEt.getText().toString().length() == 0)
                    getHelper().showMessage(R.string.family_add_name_empty);
                else {
                    SoundPoolUtil.getInstance().play(LocalAddActivity.this,2);
                    setTitle(getString(R.string.family_add_title));
                    nameRl.setVisibility(View.GONE);
                }
            }

        });
        // The checks run in order: country, then province, then exact country match. Only the
        // first failure is handled.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] countryNames = getResources().getStringArray(
                        R.array.country_name_list);
                if (countryEt.getText().toString().length() == 0)
                    getHelper().showMessage(R.string.family_add_country_empty);
                else if (provinceEt.getText().toString().length() == 0)
                    getHelper().showMessage(R.string.family_add_province_empty);
                else if (!Arrays.asList(countryNames).contains(countryEt.getText().toString())) {
                    // An unlisted country is cleared without a message, and nothing is saved.
                    countryEt.setText("");
                } else {
                    addFamilyToDB();
                }
            }
        });


    }

    /**
     * Sends the country's hex code to the server for a zone id. Only a reply with code 0 builds a
     * LocalInfo from the current field values, stores it, and closes the activity. Any other code
     * just dismisses the dialog and leaves the form open.
     */
    private void addFamilyToDB() {

        final String countryCode = getCountryCode();
        // Every handler below dismisses this dialog, whether the call succeeds or fails.
        showWaitDialog();
        DeviceApi.getInstance().getZoneId(this, countryCode, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                dismissWaitDialog();
                super.onSuccess(code, response);
                Log.d("kai..getZoneId,", "getZoneId=" + response.toString());
                try {
                    if (response.optInt("code") == 0) {
                        // An exception thrown here, for example when data is absent, is caught
                        // below. The record is then not inserted and the screen stays open.
                        int zoneId = response.optJSONObject("data").optInt("zone_id");
                        Log.d("kai..getZoneId,", "zoneId=" + zoneId);
                        LocalInfo localInfo = new LocalInfo();
                        localInfo.setCountry_code(countryCode);
                        localInfo.setProvince(provinceEt.getText().toString());
                        localInfo.setCity(cityEt.getText().toString());
                        localInfo.setAddr_1(addr1Et.getText().toString());
                        localInfo.setAddr_2(addr2Et.getText().toString());
                        localInfo.setZip_code(zipCodeEt.getText().toString());
                        localInfo.setLocalName(nameEt.getText().toString());
                        localInfo.setZoneId(zoneId);
                        // The name is taken back from the code, not from the text field, so the
                        // stored name is always a list entry or "UNKOWN".
                        localInfo.setCountryName(getCountryName(countryCode));
                        new LocalInfoStore(LocalAddActivity.this).insert(localInfo);
                        finish();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The library calls one of these overloads depending on whether the error body parsed
            // as an array, an object or plain text. Each one logs the message and closes the wait
            // dialog.
            @Override
            public void onFailure(Throwable throwable, JSONArray errorResponse) {

                Log.d("kai..getZoneId,", "getZoneId=" + throwable.getMessage());

                dismissWaitDialog();
                super.onFailure(throwable, errorResponse);
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {

                Log.d("kai..getZoneId,", "getZoneId=" + throwable.getMessage());

                dismissWaitDialog();
                super.onFailure(throwable, errorResponse);
            }

            @Override
            public void onFailure(Throwable throwable, String content) {

                Log.d("kai..getZoneId,", "getZoneId=" + throwable.getMessage());

                dismissWaitDialog();
                super.onFailure(throwable, content);
            }
        });

    }

    /**
     * Reverses getCountryCode. The hex string is parsed back to an int (for example "9C" gives
     * 156), StringUtils turns that into a code string, and the code is looked up in
     * country_code_list to return the name at the same index.
     */
    private String getCountryName(String countryCode) {
        int codeNum = Integer.parseInt(countryCode, 16);
        Log.d(TAG,"codeNum="+codeNum);
        String countryName = StringUtils.getCurrentLocaltionISOCountryCodeString(codeNum);
        Log.d(TAG,"countryName="+countryName);

        String[] countryNames = getResources().getStringArray(R.array.country_name_list);
        String[] countryCodes = getResources().getStringArray(R.array.country_code_list);
        for (int i = 0; i < countryNames.length; i++) {
            if (countryName.equals(countryCodes[i])) {
                return countryNames[i];
            }
        }
        // Returned when the code maps to no listed entry, which includes the "0" that
        // getCountryCode gives when no name matched.
        return "UNKOWN";
    }

    /**
     * Finds the typed name in country_name_list, converts the code at that index to a number
     * through StringUtils, and returns it as uppercase hex. For example, 156 becomes "9C". The
     * loop does not stop at a match, so with duplicate names the last one wins. With no match the
     * result is "0".
     */
    private String getCountryCode() {

        String countryCode = "0";
        String[] countryNames = getResources().getStringArray(R.array.country_name_list);
        String[] countryCodes = getResources().getStringArray(R.array.country_code_list);
        String name = countryEt.getText().toString();
        for (int i = 0; i < countryNames.length; i++) {
            if (countryNames[i].equals(name)) {
                countryCode = Integer.toHexString(StringUtils.getCurrentLocaltionISOCountryCodeNumber(countryCodes[i])).toUpperCase();

            }

        }
        Log.d(TAG, "getCountryCode:" + countryCode);
        return countryCode;
    }

    /**
     * Before Android 6.0, permissions are granted at install, so the lookup starts at once. On
     * newer versions a missing location permission first shows an explanation dialog.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                DialogHelper.getInstance().showPermissionDialog(this, new DialogHelper.PermissionListener() {
                    @Override
                    public void onConfirm() {
                        // Request code 1 is not checked in onRequestPermissionsResult, which looks
                        // only at the permission names.
                        ActivityCompat.requestPermissions(LocalAddActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    }

                    // Cancelling skips the IP lookup, so the country and province fields stay
                    // empty for manual input.
                    @Override
                    public void onCancel() {

                    }

                });
            } else {
                fillCountry();
            }
        } else {
            fillCountry();
        }
    }

    /**
     * Asks an IP location service for the device's country and region. A matching country code
     * becomes a country name, and both values reach the views through the handler.
     */
    private void fillCountry() {

        ApiEndpoints apiEndpoints = new ApiEndpoints();
        apiEndpoints.getIpLocation(this, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    String countryCode = jsonObject.optString("countryCode");
                    // optString returns an empty string rather than null for a missing key, so
                    // this branch runs for every reply. An empty code matches nothing and leaves
                    // country unchanged, while region is always overwritten.
                    if (countryCode != null) {
                        region = jsonObject.optString("regionName");
                        String[] countryCodes = getResources().getStringArray(R.array.country_code_list);
                        String[] countryNames = getResources().getStringArray(R.array.country_name_list);
                        // Matches are searched in the code list and the name is taken from the
                        // same index, so both arrays must stay aligned.
                        for (int i = 0; i < countryCodes.length; i++) {
                            if (countryCode.equals(countryCodes[i])) {
                                country = countryNames[i];
                                break;
                            }
                        }
                        // Posts to the main-thread handler instead of touching the views from this
                        // callback.
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Pairs each permission with its result, so the check below does not depend on the order
        // of the arrays.
        Map<String, Integer> perms = new HashMap<>();
        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], grantResults[i]);
        }
        // the result arrays are empty when the request was interrupted
        Integer locationResult = perms.get(Manifest.permission.ACCESS_FINE_LOCATION);
        // A denial or a missing entry leaves the country fields empty.
        if (locationResult != null && locationResult == PackageManager.PERMISSION_GRANTED) {
            fillCountry();
        }
    }

}

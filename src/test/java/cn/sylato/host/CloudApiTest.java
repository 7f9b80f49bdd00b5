/*
 * Calls the app's DeviceApi and ApiEndpoints requests directly after a sign-in, with a handler
 * that captures each answer body, and parses the answers with the same Gson beans the screens use.
 * The tests cover online status following CameraStandIn, adding a device and finding it in the
 * paged device list before deleting it again, listing cloud recordings and fetching a thumbnail
 * through OssService, and refusing the recording list for a device the account does not have. Each
 * test needs the uuid stored by the sign-in in setUp.
 */
package cn.sylato.host;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sylato.bean.FileInfo;
import cn.sylato.bean.json.CloudSaveListJsonBean;
import cn.sylato.bean.json.DeviceAddBean;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.oss.OssService;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.SharedPreferencesMaganger;

import com.cysatec.api.ApiEndpoints;
import com.cysatec.api.DeviceApi;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's cloud calls against the cloud stand-in, made and read as the screens do. */
@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {
    private static final String A1 = "UBIA00000000000000A1", A2 = "UBIA00000000000000A2", A3 = "UBIA00000000000000A3";
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        CloudStandIn.signIn(context);
        // Every request below sends this stored uuid, so the sign-in must have produced a nonzero
        // one.
        assertTrue(SharedPreferencesMaganger.getUUID(context) != 0);
    }

    /** Makes a call and waits for its answer body on the main looper. */
    private String call(Consumer<AsyncHttpResponseHandler> request) {
        // Failures are stored as text too, so the wait ends and a later parse fails with the error
        // in view, e.g. "failed: java.io.IOException".
        final String[] body = new String[1];
        request.accept(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                body[0] = new String(data);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
                body[0] = "failed: " + error;
            }
        });
        // Fails the test if no answer arrives within the wait.
        assertTrue(CloudStandIn.await(() -> body[0] != null));
        return body[0];
    }

    /**
     * Asks for A1 and A2 together and returns the status of the given uid, or -1 if the answer
     * leaves it out.
     */
    private int status(String uid) {
        DeviceListJsonBean bean = new DeviceListJsonBean();
        bean.setUid(new String[] {A1, A2});
        bean.setUuid(SharedPreferencesMaganger.getUUID(context));
        String body = call(h -> DeviceApi.getInstance().setDeviceStatus(context, bean, h));
        for (DeviceListJsonBean.Resp.DataBean data : new Gson().fromJson(body, DeviceListJsonBean.Resp.class).getData()) {
            if (data.getUid().equals(uid)) return data.getStatus();
        }
        return -1;
    }

    @Test
    public void onlineStatusRoundTrip() {
        CameraStandIn.camera(A2).setOnline(false);
        assertEquals(0, status(A2));
        CameraStandIn.camera(A2).setOnline(true);
        assertEquals(1, status(A2));
        // A1's status must match whatever its online flag currently is, 1 when online and 0 when
        // not.
        assertEquals(CameraStandIn.camera(A1).online ? 1 : 0, status(A1));
    }

    @Test
    public void addedDeviceIsListed() throws Exception {
        DeviceAddBean add = new DeviceAddBean();
        add.setUuid(SharedPreferencesMaganger.getUUID(context));
        add.setUid(A3);
        add.setDev_name("Hall");
        add.setApp("UBell");
        add.setOwner(1);
        add.setZone_id(1);
        JSONObject answer = new JSONObject(call(h -> DeviceApi.getInstance().addDevice(context, add, h)));
        assertEquals(0, answer.optInt("code"));
        // optBoolean defaults to true, so a missing "import" key also passes; only an explicit
        // false fails.
        assertTrue(answer.optJSONObject("data").optBoolean("import", true));

        DeviceListJsonBean.DeviceList list = new DeviceListJsonBean().new DeviceList();
        list.setPage(1);
        // The paged list call needs the token from the app's stored config instead of the uuid.
        list.setToken(new ActivityHelper(context).getConfig("TOKEN"));
        String body = call(h -> ApiEndpoints.getInstance().getDeviceList(context, list, h));
        boolean found = false;
        for (DeviceListJsonBean.DeviceList.Result.DData.DList d
                : new Gson().fromJson(body, DeviceListJsonBean.DeviceList.Result.class).getData().getList()) {
            // Accumulates over every row: the device must appear under both the new uid and the
            // given name.
            found |= d.getDevice_uid().equals(A3) && d.getName().equals("Hall");
        }
        assertTrue(found);
        // Deletes the added device with the same bean, so no extra device is left for later tests.
        assertEquals(0, new JSONObject(call(h -> DeviceApi.getInstance().deleteDevice(context, add, h))).optInt("code"));
    }

    private String cloudList(String uid) {
        CloudSaveListJsonBean.CloudList list = new CloudSaveListJsonBean().new CloudList();
        list.setUuid(SharedPreferencesMaganger.getUUID(context));
        list.setDevice_uid(new String[] {uid});
        int now = (int) (System.currentTimeMillis() / 1000);
        // The window runs from one day back to a minute ahead; with now = 1000000 it is [913600,
        // 1000060].
        list.setTimestamp(new int[] {now - 86400, now + 60});
        list.setPage(1);
        return call(h -> DeviceApi.getInstance().getCloudSaveList(context, list, h));
    }

    @Test
    public void cloudRecordingsAreListedWithThumbnails() throws Exception {
        String body = cloudList(A1);
        assertEquals(0, new JSONObject(body).getInt("code"));
        CloudSaveListJsonBean.CloudList.Result result = new Gson().fromJson(body, CloudSaveListJsonBean.CloudList.Result.class);
        List<CloudSaveListJsonBean.CloudList.Result.Data.DataList> items = result.getData().getDataList();
        // The total must equal the returned items, so the whole result fits on page 1.
        assertEquals(items.size(), result.getData().getCount().getTotal());
        assertTrue(items.size() >= 2);
        CloudSaveListJsonBean.CloudList.Result.Data.DataList item = items.get(0);
        assertEquals(A1, item.getDevice_uid());
        // The image path's third '/' segment must have four underscores; "a/b/c_d_e_f_g.jpg" gives
        // segment "c_d_e_f_g.jpg", which splits into 5 parts.
        assertEquals(4, item.getImg().split("/")[2].split("_").length - 1);

        final FileInfo info = new FileInfo();
        info.setFileImgCloudPath(item.getImg());
        // Builds the storage client for the endpoint and bucket that the recording entry names.
        OssService oss = new ActivityHelper(context).initOSS(item.getEnd_point(), item.getBucket_name());
        final int[] what = new int[1];
        oss.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        });
        oss.asyncGetImg(info);
        // Waits until the handler has received message what 5, then the thumbnail must be filled
        // in on the FileInfo.
        assertTrue(CloudStandIn.await(() -> what[0] == 5));
        assertNotNull(info.getThumbnailImg());
    }

    @Test
    public void foreignDeviceListingIsRefused() throws Exception {
        // A uid that is not among the account's devices must get code 20004 back instead of a
        // list.
        assertEquals(20004, new JSONObject(cloudList("UBIA0000000000000FFF")).getInt("code"));
    }
}

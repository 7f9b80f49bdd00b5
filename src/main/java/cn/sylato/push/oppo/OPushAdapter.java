/*
 * Implements the Heytap push result callbacks, and only registration changes any state. A
 * successful register id is saved under "OPPO" in shared preferences, and
 * UbiaApplication.updatePushToken is raised when the id differs from the saved one. A failed
 * registration calls HeytapPushManager.getRegister. The other callbacks only pass their codes to
 * showResult.
 */
package cn.sylato.push.oppo;

import android.content.Context;
import android.util.Log;

import cn.sylato.UbiaApplication;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;

import com.heytap.msp.push.callback.ICallBackResultService;

/**
 * Receives results from the HeytapPush callback interface and reports each one by writing it to the
 * debug log under TAG.
 */
public class OPushAdapter implements ICallBackResultService {
    Context context;
    String TAG="OPush";

    public interface RegisterCB{
        void  onSuccess(String registerId);
    }

    RegisterCB registerCB;
    public OPushAdapter(Context c,RegisterCB registerCB){
        this.context = c;
        this.registerCB = registerCB;
    }

    public OPushAdapter(){

    }


    @Override
    public void onRegister(int responseCode, String registerID) {
        // Code 0 counts as success. A null or empty id on success is ignored: nothing is stored
        // and no flag is set.
        if(responseCode==0){
            if (!StringUtils.isEmpty(registerID) ) {
                // The new id is compared with the stored OPPO id. A difference sets
                // UbiaApplication.updatePushToken so the token gets sent again.
                if(!registerID.equals(SharedPreferencesMaganger.getPushId(UbiaApplication.context,"OPPO"))){
                    UbiaApplication.updatePushToken = true;
                    showResult("dev..Init OPush","registerId:"+registerID);
                }
                // The id is written even when unchanged, so the next comparison always runs
                // against the latest id.
                SharedPreferencesMaganger.setPushId(UbiaApplication.context,"OPPO",registerID);
            }
        }else{
            // On a non-zero code, registerID is logged as the error message rather than as an id.
            com.heytap.msp.push.HeytapPushManager.getRegister();
            showResult( "注册失败", "code=" + responseCode + ",msg=" + registerID);
        }
    }

    @Override
    public void onUnRegister(int responseCode) {
        if(responseCode==0){
            showResult("注销成功", "code=" + responseCode);
        }else {
            showResult("注销失败", "code=" + responseCode);
        }
    }

    @Override
    public void onGetPushStatus(final int code, int status) {
        // The state counts as normal only when both values are zero. For example, code=0 with
        // status=1 takes the error branch.
        if (code == 0 && status == 0) {
            showResult("Push状态正常", "code=" + code + ",status=" + status);
        } else {
            showResult("Push状态错误", "code=" + code + ",status=" + status);
        }
    }

    @Override
    public void onGetNotificationStatus(final int code, final int status) {
        if(code==0&&status==0){
            showResult("通知状态正常","code="+code+",status="+status);
        }else{
            showResult("通知状态错误","code="+code+",status="+status);
        }
    }

    @Override
    public void onSetPushTime(int responseCode, String s) {
        showResult("SetPushTime", "code=" + responseCode+",result:"+s);
    }

    private void showResult(final String title, final String result) {
            // Each message is logged under TAG as "title:result", for example
            // "SetPushTime:code=0,result:x".
            Log.d(TAG,title+":"+result);
    }
}

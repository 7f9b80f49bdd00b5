/*
 * Creates one CameraManagerment lazily and, on first creation, starts P4P library setup on a
 * background thread, which also registers a new UBICAPIs object as the client callback.
 */
package cn.sylato.manager;

import com.sylato.p4p.UBICAPIs;

public class CameraManagerment {
    private static CameraManagerment manager;
    private CameraManagerment(){}
    public static  synchronized CameraManagerment getInstance(){
        if(manager == null){
            synchronized (CameraManagerment.class) {
                manager = new CameraManagerment();
                // getInstance returns before this thread finishes, so callers cannot assume setup
                // is done.
                InitV3();
            }
        }
        return manager;
    }
    public static void InitV3(){
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Exceptions from either call are caught and ignored, so the thread simply ends.
                try{
                    UBICAPIs.p4p_mgmt_init(16, (short)0, "NULL", 0, null);
                    UBICAPIs.p4p_client_set_callback(new UBICAPIs());
                }catch(Exception e){
                }
            }
        });
        thread.start();
    }

}

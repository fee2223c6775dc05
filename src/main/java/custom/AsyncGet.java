/*
 * Runs BoilerplateMain.getAdvertisingIdInfo on the AsyncTask worker thread. When that lookup calls
 * back, this task tells the bean's own listener to carry on. The caller must set BoilerplateMain_
 * before execute(), and the uri arguments are ignored.
 */
package custom;

import android.os.AsyncTask;

public class AsyncGet extends AsyncTask<String, String, String> implements InterfaceCallbackSdk {

    public BoilerplateMain BoilerplateMain_;


    @Override
    protected String doInBackground(String... uri) {
        if (BoilerplateMain_ != null) {
            BoilerplateMain_.getAdvertisingIdInfo(AsyncGet.this);
        }
        // The task result is always null; all output goes through onCallbackSdk.
        return null;
    }

    @Override
    public void onCallbackSdk(BoilerplateMain BoilerplateMain) {

        // Ignores the argument, which getAdvertisingIdInfo passes as null, and forwards a new bean
        // flagged "doGarvitiaConfigApi".
        if (BoilerplateMain_.InterfaceCallbackSdk_ != null) {
            BoilerplateMain BoilerplateMain_new = new BoilerplateMain();
            BoilerplateMain_new.flag = "doGarvitiaConfigApi";
            BoilerplateMain_.InterfaceCallbackSdk_.onCallbackSdk(BoilerplateMain_new);
        }

    }
}

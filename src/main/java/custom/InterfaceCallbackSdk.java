package custom;

/**
 * Flag-dispatched callback for asynchronous SDK steps; the flag in the BoilerplateMain tells which
 * step finished.
 */
public interface InterfaceCallbackSdk {
    void onCallbackSdk(BoilerplateMain BoilerplateMain_);
}

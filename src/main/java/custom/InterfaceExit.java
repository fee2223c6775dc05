package custom;

/**
 * Lets a controller ask the activity that hosts it to close.
 */
public interface InterfaceExit {
    void onExitActivity();

    void onBackPressedReset();

    void onCreateExit();

    void activityClose();
}

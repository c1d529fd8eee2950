package com.fenlalio.slavesdk;

/**
 * *
 * * Public class with terminal data
 * *
 */
public class TerminalData {
    /**
     * Flag for optional update
     */
    private static boolean mUpdateOptional;

    /**
     * Static flag shared by the whole process; it is false until the SDK sets it.
     */
    public static boolean isUpdateOptional() {
        return mUpdateOptional;
    }

    /**
     * Change the update mode of the terminal
     *
     * @param updateOptional - boolean - if it is optional update or not
     */
    static void setUpdateOptional(boolean updateOptional) {
        mUpdateOptional = updateOptional;
    }

}

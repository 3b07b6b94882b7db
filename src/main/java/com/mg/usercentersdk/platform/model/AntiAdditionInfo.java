package com.mg.usercentersdk.platform.model;

/**
 * The answer to a real-name check: its result ("True" when the identity checks out) and the age.
 */
public class AntiAdditionInfo {

    private final boolean isCompleted;
    private final String antiResult;
    private final int age;

    public AntiAdditionInfo(boolean isCompleted, String antiResult, int age) {
        this.isCompleted = isCompleted;
        this.antiResult = antiResult;
        this.age = age;
    }

    public boolean getIsCompleted() {
        return isCompleted;
    }

    public String getAntiResult() {
        return antiResult;
    }

    public int getAge() {
        return age;
    }
}

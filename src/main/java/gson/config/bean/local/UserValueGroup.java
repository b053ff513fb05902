/*
 * Plain data holder whose fields are read and written only through its getters and setters, which
 * store and return values unchanged with no range or null checks.
 */
package gson.config.bean.local;

import java.util.List;

/**
 * User value group of a zone: show limits over a period and the eCPM levels.
 */
public class UserValueGroup {
    private double timeLimit;
    private double resetPeriod;
    private int timesLimit;
    private List<String> ecpmLevels;

    public double getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(double timeLimit) {
        this.timeLimit = timeLimit;
    }

    public double getResetPeriod() {
        return resetPeriod;
    }

    public void setResetPeriod(double resetPeriod) {
        this.resetPeriod = resetPeriod;
    }

    public int getTimesLimit() {
        return timesLimit;
    }

    public void setTimesLimit(int timesLimit) {
        this.timesLimit = timesLimit;
    }

    public List<String> getEcpmLevels() {
        return ecpmLevels;
    }

    /**
     * Keeps the caller's list reference itself rather than a copy, so later changes to that list
     * show through getEcpmLevels.
     */
    public void setEcpmLevels(List<String> ecpmLevels) {
        this.ecpmLevels = ecpmLevels;
    }
}

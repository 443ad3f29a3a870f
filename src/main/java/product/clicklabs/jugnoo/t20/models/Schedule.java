package product.clicklabs.jugnoo.t20.models;

/**
 * A T20 match of the ride's time, as the ride's status answer gives it: the two teams and the
 * start time. Held by the assigned DriverInfo.
 */
public class Schedule {

    private int scheduleId;
    private String team1, team2, startTime;

    public Schedule(int scheduleId, String team1, String team2, String startTime) {
        this.scheduleId = scheduleId;
        this.team1 = team1;
        this.team2 = team2;
        this.startTime = startTime;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public String getTeam1() {
        return team1;
    }

    public String getTeam2() {
        return team2;
    }

    public String getStartTime() {
        return startTime;
    }
}

package cn.welverex.hainanyiyou.android.android.data;

/**
 * 行程项目信息: the data of ZndlTripPlan, plus the id of the plan it is added to.
 * No plan chosen gives -1, and TripPlanManager then adds to the default plan.
 */
public class TripPlanInfo extends ZndlTripPlan {

	private static final long serialVersionUID = 1L;

	private int planid = -1;

	public int getPlanid() {
		return planid;
	}

}

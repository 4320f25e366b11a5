/*
 * Carries two check-in flags, checkIn and checkInLottery, inside an AppNotification held by the
 * outer object; both flags default to false.
 */
package com.renroro.app.reader.model.bean;

public class ExitAppNotification extends BaseType {

	private AppNotification appNotification;

	public AppNotification getAppNotification() {
		return appNotification;
	}

	public void setAppNotification(AppNotification appNotification) {
		this.appNotification = appNotification;
	}

	/**
	 * Non-static inner class: creating one with new needs an enclosing ExitAppNotification
	 * instance.
	 */
	public class AppNotification {

		private boolean checkIn;
		private boolean checkInLottery;

		public boolean isCheckIn() {
			return checkIn;
		}

		public void setCheckIn(boolean checkIn) {
			this.checkIn = checkIn;
		}

		public boolean isCheckInLottery() {
			return checkInLottery;
		}

		public void setCheckInLottery(boolean checkInLottery) {
			this.checkInLottery = checkInLottery;
		}

	}

}

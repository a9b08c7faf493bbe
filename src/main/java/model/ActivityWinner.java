package model;

/**
 * One winner of a lucky-draw activity and whether the prize was exchanged ("1").
 */
public class ActivityWinner {
	public String winnerName;
	public String isExchange;

	public String getJid() {
		return winnerName;
	}

	public void setWinnerName(String winnerName) {
		this.winnerName = winnerName;
	}

	public String getState() {
		return isExchange;
	}

	public void setIsExchange(String isExchange) {
		this.isExchange = isExchange;
	}
}

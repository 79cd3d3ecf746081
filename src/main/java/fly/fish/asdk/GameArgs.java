package fly.fish.asdk;

/**
 * @Description: the game's args, as the game is registered with the account server
 */
public class GameArgs {

	private final String cpid;
	private final String gameno;

	public GameArgs(String cpid, String gameno) {
		this.cpid = cpid;
		this.gameno = gameno;
	}

	public String getCpid() {
		return cpid;
	}

	public String getGameno() {
		return gameno;
	}
}

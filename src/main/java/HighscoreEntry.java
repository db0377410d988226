/*
 * One highscore: the player's name and score, and the balls per game and table angle that were
 * set when it was made.
 */
public class HighscoreEntry {
	String name;
	int score;
	int balls;
	int tableAngle;

	public HighscoreEntry(String name, int score, int balls, int tableAngle) {
		this.name = name;
		this.score = score;
		this.balls = balls;
		this.tableAngle = tableAngle;
	}
}

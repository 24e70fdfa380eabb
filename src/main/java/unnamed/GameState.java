package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// The player's career (saved in RMS, one record store a slot) and the match being fought.
public final class GameState {

	// The saved career. level is the title fought for (0..3; 4 after the fourth title).
	public static int level;
	public static byte location, previousLocation;
	public static boolean sparringOpen, titleFightOpen;
	public static int titleFightsLeft;
	public static boolean firstTrainingOpen, secondTrainingOpen, firstTrainingMaxed, secondTrainingMaxed;
	public static boolean firstTutorialSeen, secondTutorialSeen, tutorialSeen;
	// power, toughness (health), stamina and recovery
	public static int firstStat, secondStat, thirdStat, fourthStat;
	public static int lastOpponent, storedDifficulty;

	// This match: mode 1 sparring, 2 the title fight; result 2 won, 1 draw, 0 lost.
	public static int mode, variant, fightId, roundNumber, result;
	public static boolean matchOver;

	private GameState() {
	}

	// Each stat starts at 10; its cap is 20 at level 0 and grows by 10 a level.
	private static int statMax() {
		return 20 + level * 10;
	}

	public static int firstStatMax() {
		return statMax();
	}

	public static int secondStatMax() {
		return statMax();
	}

	public static int thirdStatMax() {
		return statMax();
	}

	public static int fourthStatMax() {
		return statMax();
	}

	public static void newCareer() {
		level = 0;
		location = 1;
		previousLocation = 0;
		sparringOpen = true;
		titleFightOpen = false;
		titleFightsLeft = 2;
		firstTrainingOpen = true;
		secondTrainingOpen = true;
		firstTrainingMaxed = false;
		secondTrainingMaxed = false;
		firstTutorialSeen = false;
		secondTutorialSeen = false;
		tutorialSeen = false;
		firstStat = 10;
		secondStat = 10;
		thirdStat = 10;
		fourthStat = 10;
		lastOpponent = -1;
		storedDifficulty = 0;
	}

	// Writes the career to the slot's record store; on failure the game goes on unsaved.
	public static void save(byte slot) {
		RecordStore rs = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(level);
			out.writeByte(location);
			out.writeByte(previousLocation);
			out.writeBoolean(sparringOpen);
			out.writeBoolean(titleFightOpen);
			out.writeInt(titleFightsLeft);
			out.writeBoolean(firstTrainingOpen);
			out.writeBoolean(secondTrainingOpen);
			out.writeBoolean(firstTrainingMaxed);
			out.writeBoolean(secondTrainingMaxed);
			out.writeBoolean(firstTutorialSeen);
			out.writeBoolean(secondTutorialSeen);
			out.writeBoolean(tutorialSeen);
			out.writeInt(firstStat);
			out.writeInt(secondStat);
			out.writeInt(thirdStat);
			out.writeInt(fourthStat);
			out.writeInt(lastOpponent);
			out.writeInt(storedDifficulty);
			out.close();
			byte[] data = bytes.toByteArray();
			rs = RecordStore.openRecordStore("career" + slot, true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			close(rs);
		}
	}

	// Reads the slot's career back; false, with a new career, when none is saved or it is unreadable.
	public static boolean load(byte slot) {
		newCareer();
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("career" + slot, false);
			if (rs.getNumRecords() == 0) return false;
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			level = in.readInt();
			location = in.readByte();
			previousLocation = in.readByte();
			sparringOpen = in.readBoolean();
			titleFightOpen = in.readBoolean();
			titleFightsLeft = in.readInt();
			firstTrainingOpen = in.readBoolean();
			secondTrainingOpen = in.readBoolean();
			firstTrainingMaxed = in.readBoolean();
			secondTrainingMaxed = in.readBoolean();
			firstTutorialSeen = in.readBoolean();
			secondTutorialSeen = in.readBoolean();
			tutorialSeen = in.readBoolean();
			firstStat = in.readInt();
			secondStat = in.readInt();
			thirdStat = in.readInt();
			fourthStat = in.readInt();
			lastOpponent = in.readInt();
			storedDifficulty = in.readInt();
			return true;
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			close(rs);
		}
		newCareer();
		return false;
	}

	private static void close(RecordStore rs) {
		if (rs == null) return;
		try {
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}

	// Sets up the match for fightId = level * 4 + n: n 0..2 spar with the level's partners, 3 is
	// the title fight against its champion.
	public static void setupFight() {
		int n = fightId % 4;
		mode = (n == 3) ? 2 : 1;
		variant = n;
		RacerConfig.rival = RacerConfig.opponent(fightId);
		RacerConfig.player = RacerConfig.forPlayer(firstStat, secondStat, thirdStat, fourthStat);
	}

	public static void prepareRound() {
		result = 0;
	}

	// Records the match's result and moves the career on.
	public static void setResult(int r) {
		result = r;
		firstTrainingOpen = true;
		secondTrainingOpen = true;
		if (r != 2) return;
		if (mode == 2) {
			level++;
			titleFightOpen = false;
			titleFightsLeft = 2;
			return;
		}
		if (level == 0) storedDifficulty++;
		// Three sparring wins open the title fight: 2 -> 1 -> 0 -> open.
		if (titleFightsLeft > 0) {
			titleFightsLeft--;
		} else {
			titleFightOpen = true;
		}
	}
}

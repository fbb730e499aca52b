import static org.junit.Assert.*;

import org.junit.Test;

// Job 10 in a JVM of its own, since exit ends the MIDlet.
public class flyingfishExitTest{
	@Test public void job10ExitKeepsTheHighScore(){
		flyingfishTest.start();
		flyingfish m=flyingfishTest.m;
		flyingfishTest.enter();m.score=130;flyingfishTest.die();
		flyingfishTest.until(()->m.highscore==130);
		m.mycmdlsn.commandAction(m.exitcmd,m.gametail);
		assertFalse(m.gamebody.play);
		assertEquals(130,new flyingfish().highscore);
	}
}

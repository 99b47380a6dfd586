/*
 * Feeds IdCardUtil identity numbers and checks the code isCorrect returns for each case: 0 when
 * valid with either case of X, 1 for a wrong length, 2 for a letter among the digits, 3 for an
 * impossible birth date, 4 for a wrong check digit.
 */
package wxga.lanroren.cn.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IdCardUtilTest {

	@Test
	public void validNumberIsAcceptedAndWrongCheckDigitRefused() {
		assertEquals(0, new IdCardUtil("11010519491231002X").isCorrect());
		assertEquals(0, new IdCardUtil("11010519491231002x").isCorrect());

		IdCardUtil wrong = new IdCardUtil("110105194912310021");
		assertEquals(4, wrong.isCorrect());
		assertEquals("身份证号码校验位错误", wrong.getErrMsg());
	}

	@Test
	public void wrongLengthAndImpossibleBirthDateAreRefused() {
		assertEquals(1, new IdCardUtil("11010519491231002").isCorrect());
		assertEquals(2, new IdCardUtil("1101051949123100AX").isCorrect());
		assertEquals(3, new IdCardUtil("110105194902301234").isCorrect());
	}
}

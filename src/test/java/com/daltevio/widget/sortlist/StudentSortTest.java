/*
 * Checks the pinyin that CharacterParser produces and the order PinyinComparator gives a list of
 * OtherStudentSortModel. sortModel turns each name into its index letter, the list is sorted, and
 * the joined "letter:name" text is compared with one expected string.
 */
package com.daltevio.widget.sortlist;

import static org.junit.Assert.assertEquals;

import com.daltevio.model.OtherStudentSortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Index letters and order of the student lists (plain JVM: pinyin4j and the comparator only). */
public class StudentSortTest {

	/** The first-letter rule the student list activities apply inline (e.g. OtherStudentActivity.addDataSource). */
	private static OtherStudentSortModel sortModel(String name) {
		OtherStudentSortModel model = new OtherStudentSortModel();
		model.setName(name);
		// The first character of the pinyin, upper-cased; for example "张伟" → "zhangwei" → "Z",
		// "8号学员" → "8", "(临时)刘" → "(".
		String sortString = CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase();
		// Anything outside A–Z becomes "#", so digits and brackets share one group, which the
		// expected order places after Z.
		model.setSortLetters(sortString.matches("[A-Z]") ? sortString.toUpperCase() : "#");
		return model;
	}

	@Test
	public void pinyinIsLowerCaseWithoutTonesAndKeepsOtherCharacters() {
		CharacterParser parser = CharacterParser.getInstance();
		assertEquals("zhangwei", parser.getSelling("张伟"));
		// The ü of 吕 is expected as v, with no tone mark.
		assertEquals("lvfang", parser.getSelling("吕方"));
		assertEquals("8hao", parser.getSelling("8号"));
		// ASCII letters pass through with their case kept; only the Chinese character is
		// converted.
		assertEquals("Tomli", parser.getSelling("Tom李"));
	}

	@Test
	public void namesSortByPinyinLetterWithDigitsAndSymbolsLast() {
		String[] names = { "8号学员", "张伟", "王芳", "(临时)刘", "李娜", "Tom", "赵磊", "吕方", "安琪" };
		List<OtherStudentSortModel> list = new ArrayList<OtherStudentSortModel>();
		for (String name : names) {
			list.add(sortModel(name));
		}
		// Collections.sort is stable, so names the comparator treats as equal stay in the order
		// they were added.
		Collections.sort(list, new PinyinComparator());

		StringBuilder order = new StringBuilder();
		for (OtherStudentSortModel model : list) {
			// Each entry adds a trailing space, which the expected string keeps at its end.
			order.append(model.getSortLetters()).append(':').append(model.getName()).append(' ');
		}
		// within one letter the given order is kept
		assertEquals("A:安琪 L:李娜 L:吕方 T:Tom W:王芳 Z:张伟 Z:赵磊 #:8号学员 #:(临时)刘 ", order.toString());
	}
}

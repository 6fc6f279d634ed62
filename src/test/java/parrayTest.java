/*
 * Tests parray, which splits a raw string at three marks given to its constructor: "," between
 * attributes, ";" between values, ":" between subvalues. The tests cover counts and reads at each
 * level, 1-based and 0-based indexes, and inserts and sets written back to the raw string. Reads
 * past the end give null unless setThrowOOBExceptions is on, while sets past the end always throw.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Pick-style dynamic arrays */
public class parrayTest {

	private static parray array (String raw) {
		parray p = new parray(",", ";", ":");
		p.setRaw(raw);
		return p;
	}

	@Test
	public void countsAndGetsAtThreeLevels () {
		// Worked example: the attributes are "a", "b1;b2:x;b3" and "c". Attribute 2 holds three
		// values, and its value 2 "b2:x" splits into "b2" and "x".
		parray p = array("a,b1;b2:x;b3,c");
		assertEquals(3, p.count());
		assertEquals("a", p.getAttribute(1));
		assertEquals("c", p.getAttribute(3));
		assertEquals(3, p.getValueCount(2));
		assertEquals("b2:x", p.getValue(2, 2));
		assertEquals(2, p.getSubvalueCount(2, 2));
		assertEquals("x", p.getSubvalue(2, 2, 2));
		// An empty raw string counts as -1, not 0.
		assertEquals(-1, array("").count());
	}

	@Test
	public void zeroBasedIndexesAndOutOfRange () {
		parray p = array("a,b;c");
		p.setZerobased(true);
		assertEquals("a", p.getAttribute(0));
		assertEquals("c", p.getValue(1, 1));
		// With zero-based indexes, "a,b;c" has attributes 0 and 1, so index 2 is out of range. The
		// exception message gives that index and the count.
		assertNull(p.getAttribute(2));
		p.setThrowOOBExceptions(true);
		try {
			p.getAttribute(2);
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
			assertEquals("Out of range [2 of 2]", e.getMessage());
		}
	}

	@Test
	public void insertsBeforeAndAfter () {
		parray p = array("a,b,c");
		// x goes in at position 2, giving "a,x,b,c". Inserting after attribute 4, the last,
		// appends z.
		p.insertAttributeBefore(2, "x");
		assertEquals("a,x,b,c", p.getRaw());
		p.insertAttributeAfter(4, "z");
		assertEquals("a,x,b,c,z", p.getRaw());
		p.insertAttributeBefore(1, "s");
		assertEquals("s,a,x,b,c,z", p.getRaw());
		// A value inserted after value 1 of "a" becomes "a;v". A subvalue inserted before subvalue
		// 1 of that "v" gives "w:v".
		p.insertValueAfter(2, 1, "v");
		assertEquals("s,a;v,x,b,c,z", p.getRaw());
		p.insertSubvalueBefore(2, 2, 1, "w");
		assertEquals("s,a;w:v,x,b,c,z", p.getRaw());
	}

	@Test
	public void setsAtThreeLevels () {
		parray p = array("a,b;c:d,e");
		p.setAttribute(3, "f");
		p.setValue(2, 1, "g");
		p.setSubvalue(2, 2, 2, "h");
		// Each set replaces one piece in place: "b" becomes "g" and keeps ";c:d", "d" becomes "h",
		// and "e" becomes "f".
		assertEquals("a,g;c:h,f", p.getRaw());
		try {
			p.setAttribute(4, "i");
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
			// This message gives only the index, unlike the read's "[index of count]".
			assertEquals("Out of range [4]", e.getMessage());
		}
	}

	@Test
	public void containsComparesTrimmedLowerCaseAttributes () {
		// The spaces and capital letter show that contains trims and lowercases each attribute
		// before comparing.
		parray p = array("Alpha, beta ");
		assertTrue(p.contains("alpha"));
		assertTrue(p.contains("beta"));
		assertFalse(p.contains("gamma"));
	}

	@Test
	public void markThatIsNotDefinedThrows () {
		// A null subvalue mark leaves only two levels, so asking for subvalues throws instead of
		// returning a count.
		parray p = new parray(",", ";", null);
		p.setRaw("a;b,c");
		try {
			p.getSubvalueCount(1, 1);
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
			assertEquals("Subvalue mark not defined", e.getMessage());
		}
	}
}

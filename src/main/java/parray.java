/**
 * This class provides capabilities of Jbase/Pick variable handling that read,
 * write, and manipulate I/O with memory variables. Memory arrays are stored and
 * acted upon as a string.
 *
 *
 */
class parray {

  /**
   * Holds the whole record as one delimited string, and every read and write works on this text
   * directly. It stays null after the three-mark constructor until setRaw or a setter supplies
   * content.
   */
  private String string;

  /**
   * Defaults to a comma, while the value and subvalue marks stay null until set, which makes every
   * value or subvalue call throw. The extraction code steps one character past each mark it finds,
   * so marks are expected to be one character long.
   */
  private String am = ",";

  private String vm;

  private String svm;

  /**
   * Added to every caller index, so positions are handled internally as one-based. With zero-based
   * access on, index 0 becomes position 1, the first field.
   */
  private int zerobase;

  /**
   * When false, getAttribute, getValue and getSubvalue return null for a position outside the
   * range instead of throwing. setAttribute, setValue and setSubvalue throw either way.
   */
  private boolean oobexceptions = false;

  /**
   * Never reassigned, so every setter and inserter trims the new text first, and a null argument
   * fails there.
   */
  private boolean autotrim = true;

  /**
   * Cached attribute count, -1 for a null or empty record. Readers recount only when it is -1, so
   * every path that edits the text calls getAttributeCount afterwards, either directly or through
   * setAttribute.
   */
  private int attrs = -1;

  private int values = -1;

  private int subs = -1;

  parray(String attrmark, String valmark, String subvalmark) {
    am = attrmark;
    vm = valmark;
    svm = subvalmark;
  }

  /**
   * Keeps the comma attribute mark and no value marks. attrs stays -1, so the first read counts
   * the text.
   */
  parray(String string) {
    this.string = string;
  }

  parray() {
    string = "";
  }

  /**
   * Stores 1 or 0 rather than a flag because the value is added straight onto caller indexes.
   */
  public void setZerobased(boolean bool) {
    if (bool) {
      zerobase = 1;
    } else {
      zerobase = 0;
    }
  }

  public void setThrowOOBExceptions(boolean bool) {
    oobexceptions = bool;
  }

  public void setAttributeMark(String newam) {
    am = newam;
  }

  public void setValueMark(String newam) {
    vm = newam;
  }

  public void setSubvalueMark(String newam) {
    svm = newam;
  }

  public String getAttributeMark() {
    return am;
  }

  public String getValueMark() {
    return vm;
  }

  public String getSubvalueMark() {
    return svm;
  }

  public String raw() {
    return getRaw();
  }

  public String getRaw() {
    return string;
  }

  public void setRaw(String newraw) {
    string = newraw;

    // Recounting keeps the cached attrs in line with the new text, since the readers trust it
    // whenever it is not -1.
    getAttributeCount();
  }

  public int count() {
    return getAttributeCount();
  }

  /**
   * Determines the number of attributes within a variable.
   *
   * @return the number of attributes in the variable
   */
  public int getAttributeCount() {
    int temp = -1;
    // A null or empty record counts as -1, not 0, so every index fails the range checks. Otherwise
    // the count is one more than the marks: "a,b,,c" holds three commas and so four attributes,
    // the third of them empty.
    if (string == null || string.equals("")) {
      attrs = -1;
    } else {
      attrs = 1;
      // The post-increment test walks temp from 0 to length-1 and tries the mark at each start, so
      // overlapping matches of a longer mark are each counted.
      for (temp = -1; temp++ < string.length() - 1;) {
        if (string.substring(temp).startsWith(am)) {
          attrs++;
        }
      }
    }

    return attrs;
  }

  /**
   * Determines the number of values within an attribute
   *
   * @return the number of values in the attribute
   */
  public int getValueCount(int attr) throws ArrayIndexOutOfBoundsException {
    // The value mark is checked first, so a missing mark throws even when range exceptions are
    // off.
    if (vm == null) {
      throw new ArrayIndexOutOfBoundsException("Value mark not defined");
    }

    if (attrs == -1) {
      getAttributeCount();
    }

    // With exceptions off, an attribute outside the range comes back null, and getMarkCount turns
    // that, or an empty attribute, into -1.
    return getMarkCount(getAttribute(attr), vm);
  }

  /**
   * Determines the number of subvalues within a value
   *
   * @return the number of subvalues in the value
   */
  public int getSubvalueCount(int attr, int val)
      throws ArrayIndexOutOfBoundsException {
    if (svm == null) {
      throw new ArrayIndexOutOfBoundsException("Subvalue mark not defined");
    }

    if (attrs == -1) {
      getAttributeCount();
    }

    return getMarkCount(getValue(attr, val), svm);
  }

  /**
   * Shared by value and subvalue counting, with the same rule as getAttributeCount: -1 for null or
   * empty text, otherwise the number of marks plus one.
   */
  private int getMarkCount(String string, String mark) {
    int temp = -1;
    if (string == null || string.equals("")) {
      temp = -1;
    } else {
      temp = 1;
      for (int pos = -1; pos++ < string.length() - 1;) {
        if (string.substring(pos).startsWith(mark)) {
          temp++;
        }
      }
    }

    return temp;
  }

  /**
   * Swallows the range exception, so this returns null for a bad index whether or not exceptions
   * are on.
   */
  public String value(int attribute) {
    String retstr = null;
    try {
      retstr = getAttribute(attribute);
    } catch (ArrayIndexOutOfBoundsException a) {
    }
    return retstr;
  }

  /**
   * Extracts an attribute for a raw
   *
   * @param attribute
   * @return the extracted attribute
   */
  public String getAttribute(int attribute)
      throws ArrayIndexOutOfBoundsException {
    String temp = null;

    int temp1 = 0;

    if (attrs == -1) {
      getAttributeCount();
    }

    // The non-short-circuit | evaluates both bounds. A count of -1 fails every index, so an empty
    // record yields null or an exception.
    if (attrs < (attribute + zerobase) | attribute + zerobase < 1) {
      if (oobexceptions) {
        throw new ArrayIndexOutOfBoundsException(
            "Out of range [" + attribute + " of " + attrs + "]");
      } else {
        temp = null;
      }
    } else if (attrs == 1) {
      temp = string;
    } else if (attrs == attribute + zerobase) {
      // The last attribute is everything after the final mark, so a trailing mark gives an empty
      // last attribute.
      temp = string.substring(string.lastIndexOf(am) + 1);
    } else if (attribute + zerobase != 1) {
      // Walks forward to the mark that opens the wanted attribute. For "a,b,c,d" at position 3,
      // pos starts at 1 and moves to 3 when temp1 reaches 2. The loop stops at 3, and the
      // substring from 4 to the next comma at 5 is "c".
      int pos = string.indexOf(am);
      for (temp1 = 1; ++temp1 != attribute + zerobase;) {
        pos = string.indexOf(am, pos + 1);
      }

      temp = string.substring(pos + 1, string.indexOf(am, pos + 1));
    } else {
      // The first attribute is the text before the first mark.
      temp = string.substring(0, string.indexOf(am));
    }

    return temp;
  }

  /**
   * Extracts an value for a raw
   *
   * @param attribute
   * @param value
   * @return the extracted value
   */
  public String getValue(int attribute, int value)
      throws ArrayIndexOutOfBoundsException {
    if (vm == null) {
      throw new ArrayIndexOutOfBoundsException("Value mark not defined");
    }

    String temp = null;

    int temp1 = 0;

    if (attrs == -1) {
      getAttributeCount();
    }

    // With exceptions off, a bad attribute index gives null here and a count of -1, so the value
    // read also returns null.
    temp = getAttribute(attribute);
    int vals = getMarkCount(temp, vm);

    // A count of 1 keeps the whole attribute as the value, since there is no value mark to cut at.
    if (vals < (value + zerobase) | value + zerobase < 1) {
      if (oobexceptions) {
        throw new ArrayIndexOutOfBoundsException(
            "Out of range [" + value + " of " + vals + "]");
      } else {
        temp = null;
      }
    } else if (vals == 1) {
    } else if (vals == value + zerobase) {
      temp = temp.substring(temp.lastIndexOf(vm) + 1);
    } else if (value + zerobase != 1) {
      int pos = temp.indexOf(vm);
      for (temp1 = 1; ++temp1 != value + zerobase;) {
        pos = temp.indexOf(vm, pos + 1);
      }

      temp = temp.substring(pos + 1, temp.indexOf(vm, pos + 1));
    } else {
      temp = temp.substring(0, temp.indexOf(vm));
    }

    return temp;
  }

  /**
   * Extracts an subvalue for a raw
   *
   * @param attribute
   * @param value
   * @param subvalue
   * @return the extracted subvalue
   */
  public String getSubvalue(int attribute, int value, int subvalue)
      throws ArrayIndexOutOfBoundsException {
    if (svm == null) {
      throw new ArrayIndexOutOfBoundsException("Subvalue mark not defined");
    }

    String temp = null;

    int temp1 = 0;

    if (attrs == -1) {
      getAttributeCount();
    }

    // Errors from getValue, whether a missing value mark or a throw for a bad attribute or value,
    // pass through before the subvalue range is checked.
    temp = getValue(attribute, value);
    int subvals = getMarkCount(temp, svm);

    if (subvals < (subvalue + zerobase) | subvalue + zerobase < 1) {
      if (oobexceptions) {
        throw new ArrayIndexOutOfBoundsException(
            "Out of range [" + subvalue + " of " + subvals + "]");
      } else {
        temp = null;
      }
    } else if (subvals == 1) {
      // A single subvalue is the whole value, so the text is left unchanged.
    } else if (subvals == subvalue + zerobase) {
      temp = temp.substring(temp.lastIndexOf(svm) + 1);
    } else if (subvalue + zerobase != 1) {
      int pos = temp.indexOf(svm);
      for (temp1 = 1; ++temp1 != subvalue + zerobase;) {
        pos = temp.indexOf(svm, pos + 1);
      }

      temp = temp.substring(pos + 1, temp.indexOf(svm, pos + 1));
    } else {
      temp = temp.substring(0, temp.indexOf(svm));
    }

    return temp;
  }

  public void insertAttributeBefore(int attribute, String newstr) {
    insertAttribute(attribute, newstr, 1);
  }

  public void insertAttributeAfter(int attribute, String newstr) {
    insertAttribute(attribute, newstr, 0);
  }

  /**
   * The offset is 1 for before and 0 for after, and it shifts the bounds below. This lets the same
   * walk find the mark in front of which the new text goes.
   */
  private void insertAttribute(int attribute, String newstr, int offset) {
    if (autotrim) {
      newstr = newstr.trim();
    }

    int temp1 = offset - 1;
    if (attrs == -1) {
      getAttributeCount();
    }

    // An empty record takes the new text as its whole content, whatever the index.
    if (attrs <= 0) {
      string = newstr;
    } else if (attrs + offset <= attribute + zerobase) // if there are not
    // enough
    // attributes
    {
      // Reached when the target lies past the end. After position 3 of 3 attributes gives 3+0 <=
      // 3, before position 4 gives 3+1 <= 4, and both append.
      string = string + am + newstr;
    } else if (attribute + zerobase - offset < 1) // target attribute is lower
    // bound
    {
      // Before position 1 gives 1-1 < 1, so the new attribute goes in front.
      string = newstr + am + string;
    } else {
      // Inserting after position 2 in "a,b,c" stops at the comma at 3 and gives "a,b,x,c".
      // Inserting before position 2 stops at the comma at 1 and gives "a,x,b,c".
      int pos = string.indexOf(am);
      for (temp1 = offset; ++temp1 != attribute + zerobase;) {
        pos = string.indexOf(am, pos + 1);
      }

      string = string.substring(0, pos) + am + newstr
          + string.substring(pos);
    }

    // newstr is not checked for marks, so text holding the attribute mark adds several attributes,
    // and the recount picks them up.
    getAttributeCount();
  }

  /**
   * Replaces an existing attribute and throws on a bad index whatever setThrowOOBExceptions holds.
   */
  public void setAttribute(int attribute, String newstr)
      throws ArrayIndexOutOfBoundsException {
    if (autotrim) {
      newstr = newstr.trim();
    }

    int temp1 = 0;
    if (attrs == -1) {
      getAttributeCount();
    }

    // An empty record is replaced whatever the index, so the range checks only apply once it has
    // content.
    if (attrs <= 0) {
      string = newstr;
    } else if (attrs < attribute + zerobase) {
      throw new ArrayIndexOutOfBoundsException(
          "Out of range [" + attribute + "]");
    } else if (attribute + zerobase < 1) {
      throw new ArrayIndexOutOfBoundsException(
          "Out of range [" + attribute + "]");
    } else if (attrs == 1) {
      string = newstr;
    } else if (attribute + zerobase == 1) {
      string = newstr + string.substring(string.indexOf(am));
    } else if (attribute + zerobase == attrs) {
      string = string.substring(0, string.lastIndexOf(am)) + am + newstr;
    } else {
      // For position 2 in "a,b,c", pos is the comma at 1 and temp2 the comma at 3, and the result
      // is "a,x,c".
      int pos = string.indexOf(am);
      for (temp1 = 1; ++temp1 != attribute + zerobase;) {
        pos = string.indexOf(am, pos + 1);
      }

      int temp2 = string.indexOf(am, pos + 1);

      string = string.substring(0, pos) + am + newstr
          + string.substring(temp2);
    }

    // The new text may hold marks of its own, so the cached count is refreshed here.
    getAttributeCount();
  }

  public void insertValueBefore(int attribute, int value, String newstr) {
    insertValue(attribute, value, newstr, 1);
  }

  public void insertValueAfter(int attribute, int value, String newstr) {
    insertValue(attribute, value, newstr, 0);
  }

  private void insertValue(int attribute, int value, String newstr, int offset)
      throws ArrayIndexOutOfBoundsException {
    if (autotrim) {
      newstr = newstr.trim();
    }

    // Text holding the attribute mark is refused because it would split the attribute when written
    // back.
    if (vm == null) {
      throw new ArrayIndexOutOfBoundsException("Value mark not defined");
    } else if (newstr.indexOf(am) != -1) {
      throw new ArrayIndexOutOfBoundsException("Attribute mark in value");
    }

    String temp = null;

    int temp1 = offset - 1;

    if (attrs == -1) {
      getAttributeCount();
    }

    // With exceptions off, a bad attribute index reads as null with a count of -1, so the text
    // becomes newstr and setAttribute decides: it fills an empty record or throws for the bad
    // index.
    temp = getAttribute(attribute);
    int vals = getMarkCount(temp, vm);
    int targetvalue = value + zerobase;

    if (vals <= 0) {
      temp = newstr;
    } else if (vals + offset <= targetvalue) // if there are not enough values
    {
      temp = temp + vm + newstr;
    } else if (targetvalue - offset < 1) // target attribute is lower bound
    {
      temp = newstr + vm + temp;
    } else {
      int pos = temp.indexOf(vm);
      for (temp1 = offset; ++temp1 != targetvalue;) {
        pos = temp.indexOf(vm, pos + 1);
      }

      temp = temp.substring(0, pos) + vm + newstr + temp.substring(pos);
    }

    // Writing back through setAttribute trims the whole attribute and refreshes the attribute
    // count.
    setAttribute(attribute, temp);
  }

  public void setValue(int attribute, int value, String newstr)
      throws ArrayIndexOutOfBoundsException {
    if (autotrim) {
      newstr = newstr.trim();
    }

    if (vm == null) {
      throw new ArrayIndexOutOfBoundsException("Value mark not defined");
    } else if (newstr.indexOf(am) != -1) {
      throw new ArrayIndexOutOfBoundsException("Attribute mark in value");
    }

    String temp = null;

    int temp1 = 0;
    int targetvalue = value + zerobase;

    if (attrs == -1) {
      getAttributeCount();
    }

    temp = getAttribute(attribute);
    int vals = getMarkCount(temp, vm);

    // An empty or missing attribute takes newstr as its only value, whatever the value index.
    if (vals <= 0) {
      temp = newstr;
    } else if (vals < targetvalue) {
      throw new ArrayIndexOutOfBoundsException(
          "Out of range [" + attribute + "," + value + "]");
    } else if (targetvalue < 1) {
      throw new ArrayIndexOutOfBoundsException(
          "Out of range [" + attribute + "," + value + "]");
    } else if (vals == 1) {
      temp = newstr;
    } else if (targetvalue == 1) {
      temp = newstr + temp.substring(temp.indexOf(vm));
    } else if (targetvalue == vals) {
      // With ";" as value mark, setting position 3 of "p;q;r" keeps "p;q" and appends ";x".
      temp = temp.substring(0, temp.lastIndexOf(vm)) + vm + newstr;
    } else {
      int pos = temp.indexOf(vm);
      for (temp1 = 1; ++temp1 != targetvalue;) {
        pos = temp.indexOf(vm, pos + 1);
      }

      int temp2 = temp.indexOf(vm, pos + 1);

      temp = temp.substring(0, pos) + vm + newstr + temp.substring(temp2);
    }

    setAttribute(attribute, temp);
  }

  public void insertSubvalueBefore(int attribute, int value, int subvalue,
      String newstr) {
    insertSubvalue(attribute, value, subvalue, newstr, 1);
  }

  public void insertSubvalueAfter(int attribute, int value, int subvalue,
      String newstr) {
    insertSubvalue(attribute, value, subvalue, newstr, 0);
  }

  private void insertSubvalue(int attribute, int value, int subvalue,
      String newstr, int offset) throws ArrayIndexOutOfBoundsException {
    if (autotrim) {
      newstr = newstr.trim();
    }

    if (svm == null) {
      throw new ArrayIndexOutOfBoundsException("Subvalue mark not defined");
    }

    else {
      // Both outer marks are refused so the subvalue cannot split its value or attribute.
      if (newstr.indexOf(am) != -1) {
        throw new ArrayIndexOutOfBoundsException("Attribute mark in subvalue");
      } else if (newstr.indexOf(vm) != -1) {
        throw new ArrayIndexOutOfBoundsException("Value mark in subvalue");
      }
    }

    String temp = null;

    int temp1 = offset - 1;

    if (attrs == -1) {
      getAttributeCount();
    }

    // Reads through getValue, so a bad attribute or value index follows that method's
    // null-or-throw rule before anything is inserted.
    temp = getValue(attribute, value);

    int subvals = getMarkCount(temp, svm);
    int targetsubval = subvalue + zerobase;

    if (subvals <= 0) {
      temp = newstr;
    } else if (subvals + offset <= targetsubval) // if there are not enough
    // subvalues
    {
      temp = temp + svm + newstr;
    } else if (targetsubval - offset < 1) // target subvalues is lower bound
    {
      temp = newstr + svm + temp;
    } else {
      int pos = temp.indexOf(svm);
      for (temp1 = offset; ++temp1 != targetsubval;) {
        pos = temp.indexOf(svm, pos + 1);
      }

      temp = temp.substring(0, pos) + svm + newstr + temp.substring(pos);
    }

    // setValue checks the outer marks again, trims the whole value and goes on to setAttribute.
    setValue(attribute, value, temp);
  }

  public void setSubvalue(int attribute, int value, int subvalue, String newstr)
      throws ArrayIndexOutOfBoundsException {
    if (autotrim) {
      newstr = newstr.trim();
    }

    if (svm == null) {
      throw new ArrayIndexOutOfBoundsException("Subvalue mark not defined");
    }

    else {
      if (newstr.indexOf(am) != -1) {
        throw new ArrayIndexOutOfBoundsException("Attribute mark in subvalue");
      } else if (newstr.indexOf(vm) != -1) {
        throw new ArrayIndexOutOfBoundsException("Value mark in subvalue");
      }
    }

    String temp = null;

    int temp1 = 0;
    int targetsubval = subvalue + zerobase;

    if (attrs == -1) {
      getAttributeCount();
    }

    temp = getValue(attribute, value);

    int subvals = getMarkCount(temp, svm);

    // An empty or missing value takes newstr as its only subvalue, whatever the subvalue index.
    if (subvals <= 0) {
      temp = newstr;
    } else if (subvals < targetsubval) {
      throw new ArrayIndexOutOfBoundsException(
          "Out of range [" + attribute + "," + value + "," + subvalue + "]");
    } else if (targetsubval < 1) {
      throw new ArrayIndexOutOfBoundsException(
          "Out of range [" + attribute + "," + value + "," + subvalue + "]");
    } else if (subvals == 1) {
      temp = newstr;
    } else if (targetsubval == 1) {
      temp = newstr + temp.substring(temp.indexOf(svm));
    } else if (targetsubval == subvals) {
      temp = temp.substring(0, temp.lastIndexOf(svm)) + svm + newstr;
    } else {
      int pos = temp.indexOf(svm);
      for (temp1 = 1; ++temp1 != targetsubval;) {
        pos = temp.indexOf(svm, pos + 1);
      }

      int temp2 = temp.indexOf(svm, pos + 1);

      temp = temp.substring(0, pos) + svm + newstr + temp.substring(temp2);
    }

    // The rebuilt value goes back through setValue and then setAttribute, so both the value and
    // the attribute are trimmed whole and the count is refreshed.
    setValue(attribute, value, temp);
  }

  public boolean contains(String str) {
    return containsAttribute(str);
  }

  public boolean containsAttribute(String str) {
    boolean found = false;
    int index = 0;

    // index runs as a one-based position and is shifted back by zerobase for getAttribute. The
    // count is recomputed on each pass, and an empty record, counting -1, returns false without
    // any comparison.
    for (; !found & ++index <= getAttributeCount();) {
      // Both sides are lowercased and trimmed. An attribute outside range comes back null when
      // exceptions are off.
      if (getAttribute(index - zerobase).toLowerCase().trim().equals(str.toLowerCase().trim())) {
        found = true;
      }
    }

    return found;
  }
}

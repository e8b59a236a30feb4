/*
 * Describes one node in a tree of command arguments. Each node holds a name, a value, a type code,
 * a comment, a hidden flag, a recursion marker, alternate values and a list of child arguments.
 * validate checks the value according to the type code. sort and clearNextArgument walk the whole
 * tree below a node, and clearValue resets typed values throughout the subtree.
 */
package com.velvera.ipmi.text;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Argument
{
  /**
   * Recursion marker values: every constructor starts with -1, which is the value
   * isNonRecursiveType tests for.
   */
  public static final int RECURSIVE_NONE_TYPE = -1;
  public static final int RECURSIVE_DONE_TYPE = 0;
  public static final int RECURSIVE_WORK_TYPE = 1;
  public static final int STRING_TYPE = 0;
  public static final int INTEGER_TYPE = 1;
  public static final int DATETIME_TYPE = 2;
  public static final int IP_TYPE = 3;
  public static final int MULTI_INTEGER_TYPE = 4;
  public static final int BLADE_INDEX_TYPE = 5;
  private String name;
  private String value;
  /**
   * The type defaults to 0, the string type, until setArgumentType is called.
   */
  private int argumentType = 0;
  Command command;
  ArrayList<Argument> nextArguments;
  ArrayList<String> alternateValue;
  private String comment;
  private boolean isHidden = false;
  private int recursiveType;
  private boolean formatDescription;
  
  public Argument(String name, String value)
  {
    this(name, value, "");
  }
  
  public Argument(String name, String value, String comment)
  {
    this(name, value, comment, null);
  }
  
  public Argument(String name, String value, String comment, Command command)
  {
    this(name, value, comment, command, true);
  }
  
  /**
   * The shorter constructors all chain to this one. They fill in an empty comment, a null command
   * and true for formatDescription.
   */
  public Argument(String name, String value, String comment, Command command, boolean formatDescription)
  {
    this.name = name;
    this.value = value;
    this.comment = comment;
    this.command = command;
    this.recursiveType = -1;
    this.formatDescription = formatDescription;
    this.nextArguments = new ArrayList();
    this.alternateValue = new ArrayList();
  }
  
  public void addAlternateValue(String value)
  {
    this.alternateValue.add(value);
  }
  
  public ArrayList<String> getAlternateValue()
  {
    return this.alternateValue;
  }
  
  /**
   * The alternate values are joined with commas and wrapped in parentheses: "a" and "b" give
   * "(a,b)". An empty list, or a list whose only entry is "", gives "".
   */
  public String getAlternateValueString()
  {
    if (this.alternateValue.size() == 0) {
      return "";
    }
    String str = "";
    for (int i = 0; i < this.alternateValue.size(); i++)
    {
      str = str + (String)this.alternateValue.get(i);
      if (i != this.alternateValue.size() - 1) {
        str = str + ",";
      }
    }
    if (str.length() != 0) {
      return "(" + str + ")";
    }
    return "";
  }
  
  /**
   * Only integer (1) and blade-index (5) arguments have their value cleared; the other types keep
   * theirs. Every child is cleared recursively either way.
   */
  public void clearValue()
  {
    if ((this.argumentType == 1) || (this.argumentType == 5)) {
      this.value = "";
    }
    if (this.nextArguments != null) {
      for (int i = 0; i < this.nextArguments.size(); i++) {
        ((Argument)this.nextArguments.get(i)).clearValue();
      }
    }
  }
  
  public void setValue(String v)
  {
    this.value = v;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public void setCommand(Command c)
  {
    this.command = c;
  }
  
  public void setArgumentType(int aType)
  {
    this.argumentType = aType;
  }
  
  public void setComment(String comment)
  {
    this.comment = comment;
  }
  
  public void setIsHidden(boolean aHidden)
  {
    this.isHidden = aHidden;
  }
  
  public void setRecursiveType(int type)
  {
    this.recursiveType = type;
  }
  
  public String getValue()
  {
    return this.value;
  }
  
  public void addNextArgument(Argument arg)
  {
    this.nextArguments.add(arg);
  }
  
  /**
   * Returns the first child whose name equals anyName, or null when none matches.
   */
  public Argument getArgument(String anyName)
  {
    for (Argument arg : this.nextArguments) {
      if (arg.getName().equals(anyName)) {
        return arg;
      }
    }
    return null;
  }
  
  public ArrayList getNextArguments()
  {
    return this.nextArguments;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public Command getCommand()
  {
    return this.command;
  }
  
  public int getArgumentType()
  {
    return this.argumentType;
  }
  
  public String getComment()
  {
    return this.comment;
  }
  
  public boolean getIsHidden()
  {
    return this.isHidden;
  }
  
  public int getRecursiveType()
  {
    return this.recursiveType;
  }
  
  public boolean isNonRecursiveType()
  {
    return this.recursiveType == -1;
  }
  
  /**
   * Children are ordered by value with String.compareTo, and then each child's own children are
   * sorted. Every value in the subtree must be non-null.
   */
  public static void sort(Argument arg)
  {
    if (arg.nextArguments.size() != 0)
    {
      Collections.sort(arg.nextArguments, new ArgumentSort());
      arg.nextArguments.forEach(e -> sort(e));
    }
  }
  
  /**
   * Descendants are emptied first, so every list in the subtree is cleared before this node's own
   * list.
   */
  public static void clearNextArgument(Argument arg)
  {
    if (arg.nextArguments.size() != 0) {
      arg.nextArguments.forEach(e -> clearNextArgument(e));
    }
    arg.nextArguments.clear();
  }
  
  public boolean validate()
  {
    // Types 0 and 5 both use the non-empty string check. Type 4, and any code not listed, falls
    // through to false.
    switch (this.argumentType)
    {
    case 0: 
      return validateString();
    case 1: 
      return validateInteger();
    case 2: 
      return validateDateTime();
    case 3: 
      return validateIP();
    case 5: 
      return validateString();
    }
    return false;
  }
  
  public boolean validateString()
  {
    // A value is valid when it has at least one character; the value must not be null.
    return this.value.length() != 0;
  }
  
  public boolean validateIP()
  {
    // matches() needs the whole value to be four groups of one to three digits joined by dots.
    Pattern pattern = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
    Matcher matcher = pattern.matcher(this.value);
    if (matcher.matches()) {
      return true;
    }
    return false;
  }
  
  public boolean validateInteger()
  {
    int retParam = MultiInteger.validateInteger(this.value);
    // The value fails only when MultiInteger.validateInteger returns 99; every other return code
    // counts as valid.
    return retParam != 99;
  }
  
  public boolean validateDateTime()
  {
    boolean isValid = false;
    try
    {
      SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
      // With lenient parsing off, an out-of-range field such as month 13 causes a ParseException
      // and false, instead of rolling over into the next year.
      format.setLenient(false);
      format.parse(this.value);
      isValid = true;
    }
    catch (ParseException e) {}
    return isValid;
  }
  
  public boolean isFormatDescription()
  {
    return this.formatDescription;
  }
  
  /**
   * Compares arguments by their value strings; sort uses it.
   */
  static class ArgumentSort
    implements Comparator<Argument>
  {
    ArgumentSort() {}
    
    public int compare(Argument a1, Argument a2)
    {
      return a1.value.compareTo(a2.value);
    }
  }
}

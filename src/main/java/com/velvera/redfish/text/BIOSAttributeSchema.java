/*
 * Holds one BIOS attribute's metadata and the rules its values must follow, and answers
 * validation, conversion and help-text queries for it. Callers fill it through the setters.
 * setValueType maps a type name to a VALUE_TYPE code, and the three setValueRules overloads store
 * integer bounds, string lengths or an enum definition in the inner ValueRules. Each public query
 * passes the stored type to ValueRules, which picks the branch for that type. The rules for a type
 * start unset, so they need to be given before an attribute of that type is validated or
 * described.
 */
package com.velvera.redfish.text;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BIOSAttributeSchema {
    /**
     * Type codes kept in valueType. getValueTypeEnum produces only ENUM, BOOL, INTEGER, STRING,
     * PASSWORD and UNDEFINE. A schema whose type was never set reads as ENUM, because the field
     * defaults to 0.
     */
    public static final int VALUE_TYPE_ENUM = 0;
    public static final int VALUE_TYPE_BOOL = 1;
    public static final int VALUE_TYPE_STRING = 2;
    public static final int VALUE_TYPE_INTEGER = 3;
    public static final int VALUE_TYPE_PASSWORD = 4;
    public static final int VALUE_TYPE_TEXT = 5;
    public static final int VALUE_TYPE_SUBTITLE = 6;
    public static final int VALUE_TYPE_GOTO = 7;
    public static final int VALUE_TYPE_UNDEFINE = 8;

    private String path;
    private String attributeName;
    private int valueType;
    private String displayName;
    private String commandName;

    private boolean isReadOnly;
    private boolean isGrayOut;
    private boolean isHidden;
    private boolean isProtected;
    private String description;

    /**
     * One rule set per schema. Only the part matching valueType is consulted, and the other parts
     * may stay unset.
     */
    private ValueRules valueRules = new ValueRules();

    /**
     * Stores the per-type constraints. It receives the type as a parameter rather than reading the
     * outer field, and it uses the outer VALUE_TYPE constants to choose a branch.
     */
    private class ValueRules {
        /**
         * Maps each enum key to its display name. It is created on the first setEnum call and
         * never cleared, so later calls add keys or overwrite the ones already there.
         */
        private Map<Integer, String> enumMap;
        /**
         * Length of the longest name seen by setEnum. It only grows, and it sets the column width
         * when the enum is listed.
         */
        private int enumItemMaxLength;

        private BigDecimal integerLowerBound;
        private BigDecimal integerUpperBound;
        private Integer integerScalarIncrement;

        private Integer stringMinLength;
        private Integer stringMaxLength;

        /**
         * Lists the enum sorted by key, with names left-aligned to the longest name and keys
         * right-aligned in two columns. With {1:"Enabled", 0:"Disabled"} the width is 8, and the
         * result is " Disabled :  0" and " Enabled  :  1" joined by a newline, with no newline at
         * the end.
         */
        private String getStringEnum() {
            StringBuffer sb = new StringBuffer();
            String format = " %-" + enumItemMaxLength + "s : %2d";
            List<Map.Entry<Integer, String>> tmpEnumMapList = new ArrayList<>(enumMap.entrySet());
            tmpEnumMapList.sort(Map.Entry.comparingByKey());
            for (int i = 0; i < tmpEnumMapList.size(); i++) {
                sb.append(String.format(format, tmpEnumMapList.get(i).getValue(), tmpEnumMapList.get(i).getKey()));
                if (i != tmpEnumMapList.size() - 1) sb.append("\n");
            }
            return sb.toString();
        }

        private String getStringLengthLimitation() {
            StringBuffer sb = new StringBuffer("Minimum Length: ");
            sb.append(stringMinLength.intValue()).append("\n");
            sb.append("Maximum Length: ").append(stringMaxLength.intValue());
            return sb.toString();
        }

        /**
         * The bounds are printed through longValue, so any fraction in them is dropped from the
         * text.
         */
        private String getIntegerBoundary() {
            StringBuffer sb = new StringBuffer("LowerBound:      ");
            sb.append(integerLowerBound.longValue()).append("\n");
            sb.append("UpperBound:      ").append(integerUpperBound.longValue()).append("\n");
            sb.append("ScalarIncrement: ").append(integerScalarIncrement.intValue());
            return sb.toString();
        }

        private String getBooleanEnum() {
            return "False: 0\nTrue:  1";
        }

        /**
         * Trims before parsing, so " 3 " gives 3. Null or non-numeric input gives null instead of
         * throwing, which lets setEnum test each side of a pair.
         */
        private Integer getIntegerObject(String input) {
            Integer retInteger = null;
            if (input == null) return null;
            try {
                retInteger = Integer.valueOf(input.trim());
            } catch (NumberFormatException e) {
                retInteger = null;
            }
            return retInteger;
        }

        /**
         * Picks the help text for the type passed in. Password, text, subtitle, goto and undefined
         * types get an empty string.
         */
        public String getValueRulesDesc(int valueTypeEnum) {
            if (valueTypeEnum == VALUE_TYPE_ENUM)
                return getStringEnum();
            else if (valueTypeEnum == VALUE_TYPE_STRING)
                return getStringLengthLimitation();
            else if (valueTypeEnum == VALUE_TYPE_INTEGER)
                return getIntegerBoundary();
            else if (valueTypeEnum == VALUE_TYPE_BOOL)
                return getBooleanEnum();
            return "";
        }

        /**
         * Converts in both directions: numeric input is looked up as a key, and anything else is
         * matched against the names. With {0:"Disabled", 1:"Enabled"}, "1" gives "Enabled" and
         * "Enabled" gives "1".
         */
        public String getEnumString(String value) {
            try {
                Integer key = Integer.valueOf(value);
                // Only a key the rules hold gives a name, whether or not the keys run from 0. With
                // keys {1,2}, "2" gives the name of key 2, while "0" comes back unchanged.
                if (enumMap.containsKey(key))
                    return enumMap.get(key);
                else
                    return value;
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                // Reached for non-numeric input. The first key whose name equals the input exactly
                // is returned as text. If nothing matches, as with "enabled" in the map above, the
                // result is null.
                String retStr = null;
                Iterator iterator = enumMap.keySet().iterator();
                while (iterator.hasNext()) {
                    Integer key = (Integer) iterator.next();
                    if (enumMap.get(key).equals(value)) {
                        retStr = String.valueOf(key);
                        break;
                    }
                }
                return retStr;
            }
        }

        /**
         * Maps "0" to "false" and "1" to "true". Any other number or text comes back lower-cased,
         * so "TRUE" gives "true" and "2" gives "2".
         */
        public String getBoolString(String value) {
            try {
                int boolIntValue = Integer.valueOf(value);
                if (boolIntValue == 0) return "false";
                else if (boolIntValue == 1) return "true";
            } catch (NumberFormatException e) {
            }
            return value.toLowerCase();
        }

        public void setIntegerRange(BigDecimal lowerBound, BigDecimal upperBound, Integer scalarincrement) {
            integerLowerBound = lowerBound;
            integerUpperBound = upperBound;
            integerScalarIncrement = scalarincrement;
        }

        public void setStringLength(Integer minLength, Integer maxLength) {
            stringMinLength = minLength;
            stringMaxLength = maxLength;
        }

        /**
         * Accepts three layouts. With both ` and ~, ~ separates items and ` splits each item, and
         * the numeric half becomes the key: "0`Disabled~1`Enabled" and "Disabled`0~Enabled`1" both
         * give {0:Disabled, 1:Enabled}. With only `, the parts are numbered from 0 in order. With
         * neither separator, the ~-separated parts are numbered the same way, so "A~B" gives {0:A,
         * 1:B}.
         */
        public void setEnum(String optionRequirement) {
            if (enumMap == null) enumMap = new HashMap<>();

            if (optionRequirement.contains("`")) {
                //OptionRequirement with displayName, it will split by `, we will use Integer
                // as the enum value
                if (optionRequirement.contains("~")) {
                    String[] enumArray = optionRequirement.split("~");
                    for (String optionReq : enumArray) {
                        String[] keyValueArray = optionReq.split("`");
                        Integer key;
                        String value;
                        //check value as key or not
                        if ((key = getIntegerObject(keyValueArray[0])) != null) {
                            value = keyValueArray[1];
                        }else {
                            key = getIntegerObject(keyValueArray[1]);
                            value = keyValueArray[0];
                        }
                        if (value != null) enumItemMaxLength = Math.max(value.length(), enumItemMaxLength);
                        // When neither half is numeric, the current map size becomes the key. So
                        // "Auto`On" added to an empty map stores "Auto" under 0.
                        if (key != null)
                            enumMap.put(key, value);
                        else
                            enumMap.put(enumMap.size(), value == null ? "N/A" : value);
                    }
                }else {
                    String[] keyValueArray = optionRequirement.split("`");
                    int index = 0;
                    for (String optionReq : keyValueArray) {
                        enumMap.put(index++, optionReq);
                        enumItemMaxLength = Math.max(optionReq.length(), enumItemMaxLength);
                    }
                }

            } else {
                //OptionRequirement without displayName, it will split by ~, we will use order as the enum value.
                String[] enumArray = optionRequirement.split("~");
                for (int i = 0; i < enumArray.length; ++i) {
                    enumMap.put(i, enumArray[i]);
                    enumItemMaxLength = Math.max(enumArray[i].length(), enumItemMaxLength);
                }
            }
        }

        /**
         * Returns whether a value fits the rules for the given type. Types that have no rules here
         * (password, text, subtitle, goto, undefined) accept any value.
         */
        public boolean isValid(int valueType, Object value) {
            boolean isValid = false;

            // An enum value passes when it equals one of the keys written as a number, or exactly
            // equals one of the names. With keys {0,1} named Disabled and Enabled, "1" and
            // "Enabled" pass, but "2" and "enabled" do not.
            if (valueType == VALUE_TYPE_ENUM) {
                Iterator iterator = enumMap.keySet().iterator();
                while (iterator.hasNext()) {
                    Object object = iterator.next();
                    try {
                        // Non-numeric input throws here. The catch lets the loop fall through to
                        // the name comparison below.
                        if (object.equals(Integer.valueOf(String.valueOf(value)))) {
                            isValid = true;
                            break;
                        }
                    } catch (NumberFormatException e) {
                    }
                    if (enumMap.get(object).equals(value)) {
                        isValid = true;
                        break;
                    }
                }
            } else if (valueType == VALUE_TYPE_INTEGER) {
                try {
                    BigDecimal bigdecIntValue = new BigDecimal(String.valueOf(value));
                    BigDecimal scalarIncrement = new BigDecimal(integerScalarIncrement.intValue());

                    // The value must lie within both bounds, inclusive. When the increment is
                    // non-zero, the value's distance from the lower bound must also be a whole
                    // multiple of it. With 0..100 step 5, "35" passes, "37" leaves remainder 2 and
                    // fails, and "105" is out of range. An increment of 0 allows any value in
                    // range.
                    if (integerLowerBound.compareTo(bigdecIntValue) <= 0 && integerUpperBound.compareTo(bigdecIntValue) >= 0) {
                        if (scalarIncrement.intValue() != 0) {
                            if (bigdecIntValue.subtract(integerLowerBound).remainder(scalarIncrement).intValue() == 0)
                                isValid = true;
                        } else isValid = true;
                    }
                } catch (NumberFormatException e) {
                    // Text that is not a number, such as "abc", is rejected here.
                    return isValid;
                }
            } else if (valueType == VALUE_TYPE_STRING) {
                String strValue = String.valueOf(value);
                if (strValue == null) return false;
                // Both length limits are inclusive. With min 1 and max 8, "" fails and the
                // eight-character "password" passes.
                if (strValue.length() >= stringMinLength && stringMaxLength >= strValue.length()) {
                    isValid = true;
                }
            } else if (valueType == VALUE_TYPE_BOOL) {
                //accept bool(text) and integer(0, 1)
                String boolValue = String.valueOf(value);
                // Accepts true or false in any letter case, or the numbers 0 and 1. Another number
                // such as "2" reaches the final return and gives false.
                if (boolValue.equalsIgnoreCase("true") || boolValue.equalsIgnoreCase("false"))
                    return true;
                try {
                    int boolIntValue = Integer.valueOf(boolValue);
                    if (boolIntValue == 0 || boolIntValue == 1)
                        return true;
                } catch (NumberFormatException e) {
                    return isValid;
                }
            } else {
                isValid = true;
            }

            return isValid;
        }
    }

    /**
     * Validates against the rules for this schema's own stored type.
     */
    public boolean isValidAttribute(String inputValue) {
        return valueRules.isValid(valueType, inputValue);
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public boolean isGrayOut() {
        return isGrayOut;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public boolean isProtected() {
        return isProtected;
    }

    public int getValueType() {
        return valueType;
    }

    public String getPath() {
        return path;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCommandName() {
        return commandName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Needs an enum definition to have been set first, because the key-to-name map starts null.
     */
    public String getConvertedEnumString(String inputValue) {
        return valueRules.getEnumString(inputValue);
    }

    public String getConvertedBoolString(String boolValue) {
        return valueRules.getBoolString(boolValue);
    }

    public String getValueRulesDescription() {
        return valueRules.getValueRulesDesc(valueType);
    }


    /**
     * Stores the code rather than the name, so getValueType returns one of the VALUE_TYPE
     * constants.
     */
    public void setValueType(String valueType) {
        this.valueType = getValueTypeEnum(valueType);
    }

    public void setReadOnly(boolean readOnly) {
        this.isReadOnly = readOnly;
    }

    public void setGrayOuty(boolean grayOut) {
        this.isGrayOut = grayOut;
    }

    public void setHidden(boolean hidden) {
        this.isHidden = hidden;
    }

    public void setProtected(boolean isProtected) {
        this.isProtected = isProtected;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setValueRules(BigDecimal lowerBound, BigDecimal upperBound, Integer scalarIncrement) {
        valueRules.setIntegerRange(lowerBound, upperBound, scalarIncrement);
    }

    public void setValueRules(Integer stringMinLength, Integer stringMaxLength) {
        valueRules.setStringLength(stringMinLength, stringMaxLength);
    }

    /**
     * Parses an enum definition and merges it into any map already built by earlier calls.
     */
    public void setValueRules(String custom_enum_contents) {
        valueRules.setEnum(custom_enum_contents);
    }

    /**
     * Recognises only five names, compared ignoring case. Any other name, such as "Text", becomes
     * VALUE_TYPE_UNDEFINE.
     */
    private int getValueTypeEnum(String valueType) {
        if (valueType.equalsIgnoreCase("Enumeration"))
            return VALUE_TYPE_ENUM;
        else if (valueType.equalsIgnoreCase("Boolean"))
            return VALUE_TYPE_BOOL;
        else if (valueType.equalsIgnoreCase("Integer"))
            return VALUE_TYPE_INTEGER;
        else if (valueType.equalsIgnoreCase("String"))
            return VALUE_TYPE_STRING;
        else if (valueType.equalsIgnoreCase("Password"))
            return VALUE_TYPE_PASSWORD;
        return VALUE_TYPE_UNDEFINE;
    }
}

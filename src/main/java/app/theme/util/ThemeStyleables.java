/*
 * Holds fixed lookup tables: thirty-five int index constants and thirty-eight int arrays, each
 * assigned once in the static initializer when the class is first initialized, after which callers
 * read the fields directly. The class has no methods, so the two kinds of field meet only when a
 * caller indexes one of the arrays with one of the constants. Every index constant is 0 and every
 * array is non-empty, so any constant is a valid index into any array and picks its first value.
 */
package app.theme.util;

/**
 * Attribute resource id arrays and their index constants.
 */
public final class ThemeStyleables {

    /**
     * Declared without a value and assigned in the static block below. Java requires each static
     * final field to be assigned exactly once there, so a new constant needs both a declaration
     * here and one assignment in that block.
     */
    public static final int styleableIndex01;
    public static final int styleableIndex02;
    public static final int styleableIndex03;
    public static final int styleableIndex04;
    public static final int styleableIndex05;
    public static final int styleableIndex06;
    public static final int styleableIndex07;
    public static final int styleableIndex08;
    public static final int styleableIndex09;
    public static final int styleableIndex10;
    public static final int styleableIndex11;
    public static final int styleableIndex12;
    public static final int styleableIndex13;
    public static final int styleableIndex14;
    public static final int styleableIndex15;
    public static final int styleableIndex16;
    public static final int styleableIndex17;
    public static final int styleableIndex18;
    public static final int styleableIndex19;
    public static final int styleableIndex20;
    public static final int styleableIndex21;
    public static final int styleableIndex22;
    public static final int styleableIndex23;
    public static final int styleableIndex24;
    public static final int styleableIndex25;
    public static final int styleableIndex26;
    public static final int styleableIndex27;
    public static final int styleableIndex28;
    public static final int styleableIndex29;
    public static final int styleableIndex30;
    public static final int styleableIndex31;
    public static final int styleableIndex32;
    public static final int styleableIndex33;
    public static final int styleableIndex34;
    public static final int styleableIndex35;
    /**
     * final fixes only the array reference. The elements stay writable, and each field holds one
     * shared array object, so a write to an element is seen by every reader of that field.
     */
    public static final int[] styleableGroup01;
    public static final int[] styleableGroup02;
    public static final int[] styleableGroup03;
    public static final int[] styleableGroup04;
    public static final int[] styleableGroup05;
    public static final int[] styleableGroup06;
    public static final int[] styleableGroup07;
    public static final int[] styleableGroup08;
    public static final int[] styleableGroup09;
    public static final int[] styleableGroup10;
    public static final int[] styleableGroup11;
    public static final int[] styleableGroup12;
    public static final int[] styleableGroup13;
    public static final int[] styleableGroup14;
    public static final int[] styleableGroup15;
    public static final int[] styleableGroup16;
    public static final int[] styleableGroup17;
    public static final int[] styleableGroup18;
    public static final int[] styleableGroup19;
    public static final int[] styleableGroup20;
    public static final int[] styleableGroup21;
    public static final int[] styleableGroup22;
    public static final int[] styleableGroup23;
    public static final int[] styleableGroup24;
    public static final int[] styleableGroup25;
    public static final int[] styleableGroup26;
    public static final int[] styleableGroup27;
    public static final int[] styleableGroup28;
    public static final int[] styleableGroup29;
    public static final int[] styleableGroup30;
    public static final int[] styleableGroup31;
    public static final int[] styleableGroup32;
    public static final int[] styleableGroup33;
    public static final int[] styleableGroup34;
    public static final int[] styleableGroup35;
    public static final int[] styleableGroup36;
    public static final int[] styleableGroup37;
    public static final int[] styleableGroup38;

    static {
        // Every index constant is set to 0 here, and none differs. With these values,
        // styleableGroup08[styleableIndex20] reads 16842804, the first entry of a forty-entry
        // array. No constant reaches any other position.
        styleableIndex01 = 0;
        styleableIndex02 = 0;
        styleableIndex03 = 0;
        styleableIndex04 = 0;
        styleableIndex05 = 0;
        styleableIndex06 = 0;
        styleableIndex07 = 0;
        styleableIndex08 = 0;
        styleableIndex09 = 0;
        styleableIndex10 = 0;
        styleableIndex11 = 0;
        styleableIndex12 = 0;
        styleableIndex13 = 0;
        styleableIndex14 = 0;
        styleableIndex15 = 0;
        styleableIndex16 = 0;
        styleableIndex17 = 0;
        styleableIndex18 = 0;
        styleableIndex19 = 0;
        styleableIndex20 = 0;
        styleableIndex21 = 0;
        styleableIndex22 = 0;
        styleableIndex23 = 0;
        styleableIndex24 = 0;
        styleableIndex25 = 0;
        styleableIndex26 = 0;
        styleableIndex27 = 0;
        styleableIndex28 = 0;
        styleableIndex29 = 0;
        styleableIndex30 = 0;
        styleableIndex31 = 0;
        styleableIndex32 = 0;
        styleableIndex33 = 0;
        styleableIndex34 = 0;
        styleableIndex35 = 0;
        (new int[1])[0] = 16842931;
        (new int[1])[0] = 16843071;
        // Each array below lists its values in ascending order with no repeats, and where both
        // sizes occur the eight-digit values come before the ten-digit ones. Inserting a value
        // shifts every later entry up by one position. Any caller index pointing past the
        // insertion point would then name a different entry. This array has eight entries, indices
        // 0 to 7.
        styleableGroup01 = new int[]{16842964, 16843919, 16844096, 2130969073, 2130969094, 2130969385, 2130969386, 2130969550};
        styleableGroup02 = new int[]{2130969383, 2130969384};
        styleableGroup03 = new int[]{2130968636, 2130968646, 2130968648, 2130969429, 2130969442};
        styleableGroup04 = new int[]{2130968644, 2130969073, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969146};
        styleableGroup05 = new int[]{2130968644, 2130969073, 2130969286, 2130969289, 2130969291, 2130969292, 2130969295, 2130969307,
                2130969308, 2130969309, 2130969314, 2130969433};
        styleableGroup06 = new int[]{16843840, 2130968644, 2130968654, 2130968655, 2130968656, 2130968657, 2130968659, 2130968660,
                2130968661, 2130969512, 2130969515};
        (new int[1])[0] = 2130968621;
        styleableGroup07 = new int[]{16843071, 16843072, 2130968691, 2130968692, 2130968693, 2130968695, 2130968696, 2130968697,
                2130969011, 2130969012, 2130969013, 2130969014, 2130969015};
        // Forty entries, with valid indices 0 to 39. The pair 2130969512, 2130969515 that makes up
        // styleableGroup25 also appears here, and again in styleableGroup06, 14, 18, 22 and 37.
        styleableGroup08 = new int[]{16842804, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968703, 2130968704, 2130968706,
                2130968708, 2130968709, 2130968710, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716,
                2130968717, 2130968718, 2130968723, 2130968724, 2130968725, 2130968727, 2130968729, 2130968730,
                2130968731, 2130968732, 2130968733, 2130968734, 2130968735, 2130969086, 2130969144, 2130969270,
                2130969274, 2130969489, 2130969512, 2130969515, 2130969520, 2130969616, 2130969619};
        styleableGroup09 = new int[]{2130968702, 2130968719, 2130968720, 2130968721, 2130969525, 2130969526};
        styleableGroup10 = new int[]{2130968973, 2130968974, 2130969016, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099,
                2130969100, 2130969101, 2130969498, 2130969500, 2130969551, 2130969633, 2130969634, 2130969644};
        styleableGroup11 = new int[]{2130969321, 2130969322};
        // 2130969073 occurs in eight arrays: 01, 04, 05, 12, 14, 18, 28 and 32. Each array holds
        // its own copy, so editing the value in one leaves the other seven unchanged.
        styleableGroup12 = new int[]{2130969073, 2130969102, 2130969144, 2130969520, 2130969523};
        styleableGroup13 = new int[]{2130968652, 2130968653};
        styleableGroup14 = new int[]{2130968644, 2130968645, 2130968662, 2130969073, 2130969086, 2130969109, 2130969110, 2130969144,
                2130969268, 2130969430, 2130969463, 2130969489, 2130969512, 2130969515, 2130969520, 2130969655};
        // This is one of five single-entry arrays, along with 24, 29, 30 and 33. Its value is also
        // the first of the two in styleableGroup13, so index 0 yields the same number from both.
        styleableGroup15 = new int[]{2130968652};
        styleableGroup16 = new int[]{2130969303, 2130969388};
        styleableGroup17 = new int[]{16843017, 16843264, 2130969132};
        styleableGroup18 = new int[]{16843191, 16843192, 16843193, 16843194, 16843237, 2130968644, 2130968645, 2130969024, 2130969073,
                2130969269, 2130969271, 2130969272, 2130969273, 2130969275, 2130969276, 2130969489, 2130969512,
                2130969515, 2130969552, 2130969553};
        styleableGroup19 = new int[]{2130968701, 2130969526};
        styleableGroup20 = new int[]{16843277, 2130969037, 2130969038, 2130969039, 2130969040, 2130969480, 2130969673, 2130969674,
                2130969675};
        styleableGroup21 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969287, 2130969296, 2130969297, 2130969304,
                2130969305, 2130969309};
        styleableGroup22 = new int[]{16843237, 2130968694, 2130968703, 2130968705, 2130969489, 2130969512, 2130969515, 2130969546,
                2130969552, 2130969553};
        styleableGroup23 = new int[]{2130968689, 2130969657};
        // styleableGroup24 and styleableGroup33 hold the same single value, which is also the
        // second entry of styleableGroup23. Each new int[] is a separate object, so a write to one
        // of these arrays leaves the others as they are.
        styleableGroup24 = new int[]{2130969657};
        styleableGroup25 = new int[]{2130969512, 2130969515};
        styleableGroup26 = new int[]{16844159, 2130969387};
        // This array is styleableGroup26 with 16842804 placed in front, so the two shared values
        // sit one position later here. Index 0 of styleableGroup26 matches index 1 of this array,
        // and index 1 there matches index 2 here.
        styleableGroup27 = new int[]{16842804, 16844159, 2130969387};
        styleableGroup28 = new int[]{16842964, 16842973, 16843039, 2130969073, 2130969137, 2130969286, 2130969288, 2130969290,
                2130969291, 2130969292, 2130969293, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300,
                2130969301, 2130969302, 2130969306, 2130969309, 2130969433};
        (new int[1])[0] = 2130969543;
        styleableGroup29 = new int[]{2130969281};
        styleableGroup30 = new int[]{2130968658};
        styleableGroup31 = new int[]{2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969025, 2130969026, 2130969027,
                2130969028, 2130969029};
        styleableGroup32 = new int[]{16843039, 2130968612, 2130968624, 2130968641, 2130969073, 2130969427};
        (new int[1])[0] = 16843161;
        styleableGroup33 = new int[]{2130969657};
        styleableGroup34 = new int[]{16842754, 16842994, 16843087};
        // Runs from 2130969565 to 2130969590 in steps of one, except that 2130969587 is absent,
        // which gives 25 entries. Up to 2130969586, position equals value minus 2130969565. After
        // that it is value minus 2130969566, so 2130969588 is at index 22 and 2130969590 at index
        // 24.
        styleableGroup35 = new int[]{2130969565, 2130969566, 2130969567, 2130969568, 2130969569, 2130969570, 2130969571, 2130969572,
                2130969573, 2130969574, 2130969575, 2130969576, 2130969577, 2130969578, 2130969579, 2130969580,
                2130969581, 2130969582, 2130969583, 2130969584, 2130969585, 2130969586, 2130969588, 2130969589,
                2130969590};
        styleableGroup36 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
                16843108, 16843692, 16844165, 2130969122, 2130969130, 2130969591, 2130969618};
        // Fifty entries, the longest array, with valid indices 0 to 49. Reading index 50 or higher
        // throws ArrayIndexOutOfBoundsException at the read.
        styleableGroup37 = new int[]{16842906, 16843088, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673,
                2130968674, 2130968675, 2130968676, 2130968677, 2130969030, 2130969031, 2130969032, 2130969033,
                2130969034, 2130969035, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082,
                2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969139, 2130969140,
                2130969141, 2130969142, 2130969147, 2130969148, 2130969149, 2130969150, 2130969453, 2130969454,
                2130969455, 2130969456, 2130969457, 2130969512, 2130969515, 2130969538, 2130969539, 2130969540,
                2130969541, 2130969542};
        // This is the last array assigned, with three entries at indices 0 to 2. Its first value,
        // 16842804, also opens styleableGroup08 and styleableGroup27.
        styleableGroup38 = new int[]{16842804, 2130969083, 2130969084};
        (new int[1])[0] = 16842948;
    }
}

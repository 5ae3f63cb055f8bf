/*
 * Records which clothing symbols to show as a flag array indexed by the item constants, with
 * inclusive index ranges grouping the alternatives for one body area. The area queries return the
 * lowest set index in a group, so a caller gets one symbol per area even if several flags are set,
 * while numVisible counts every set flag.
 */
package com.gallatra.gentlewakeup.Weather.Handler;

public class ClothesToWearSet {

    /**
     * One flag per item constant, sized by length, and all false after construction or clearing.
     */
    public boolean visible[];

    public static final int umbrella = 1;
    public static final int wintercap = 2;
    public static final int cap = 3;
    public static final int scarf = 4;
    public static final int winterjacket = 5;
    public static final int jacket = 6;
    public static final int sweater = 7;
    public static final int shirt = 8;
    public static final int wintergloves =9;
    public static final int gloves = 10;
    public static final int glovesthin = 11;
    public static final int winterpants = 12;
    public static final int pants = 13;
    public static final int shorts = 14;
    public static final int snowboots = 15;
    public static final int rubberboots = 16;
    public static final int boots = 17;
    public static final int shoes = 18;
    public static final int sandals = 19;
    public static final int suncream = 20;
    public static final int suncreaml = 21;
    public static final int suncreamh = 22;
    public static final int sunglasses= 23;

    /**
     * Raincoat takes index 0, so the rain protection range 0 to 1 covers it together with the
     * umbrella.
     */
    public static final int raincoat = 0;

    public static final int rainProtectionStart = 0;
    public static final int rainProtectionEnd = 1;

    public static final int capStart = 2;
    public static final int capEnd = 3;

    /**
     * Scarf (4) and the sun protection items (20 to 23) lie outside every range, so the area
     * queries never return them.
     */
    public static final int upperBodyStart = 5;
    public static final int upperBodyEnd = 8;

    public static final int lowerBodyStart = 12;
    public static final int lowerBodyEnd = 14;

    public static final int glovesStart = 9;
    public static final int glovesEnd = 11;

    public static final int shoesStart = 15;
    public static final int shoesEnd = 19;

    public static final int length = 24;

    public ClothesToWearSet(){
        visible = new boolean[length];
    }

    /**
     * Both bounds are inclusive, so index 11 belongs to gloves, whose range is 9 to 11.
     */
    static boolean belongsTo(int index, int start, int end){
        return ((index >= start) && (index <= end));
    }

    public static boolean belongsToUpperBody(int index){
        return belongsTo(index, upperBodyStart, upperBodyEnd);
    }

    public static boolean belongsToLowerBody(int index){
        return belongsTo(index, lowerBodyStart, lowerBodyEnd);
    }

    public static boolean belongsToCap(int index){ return belongsTo(index, capStart, capEnd); }

    public static boolean belongsToGloves(int index){ return belongsTo(index, glovesStart, glovesEnd); }

    public static boolean belongsToShoes(int index){ return belongsTo(index, shoesStart, shoesEnd); }

    public static boolean belongsToRainProtection(int index){ return belongsTo(index, rainProtectionStart, rainProtectionEnd); }

    /**
     * Scans upwards and returns the first set index, or -1 when none in the range is set; with
     * raincoat and umbrella both set, getRainProtectionIndex gives 0.
     */
    int getVisibleInRange(int start, int end){
        for (int i = start; i <= end; i++)
            if (visible[i]) return i;
        return -1;
    }

    public int getUpperBodyIndex(){ return getVisibleInRange(upperBodyStart, upperBodyEnd); }

    public int getLowerBodyIndex(){
        return getVisibleInRange(lowerBodyStart, lowerBodyEnd);
    }

    public int getCapIndex(){ return getVisibleInRange(capStart, capEnd); }

    public int getGlovesIndex(){
        return getVisibleInRange(glovesStart, glovesEnd);
    }

    public int getShoesIndex(){ return getVisibleInRange(shoesStart, shoesEnd); }

    public int getRainProtectionIndex(){ return getVisibleInRange(rainProtectionStart, rainProtectionEnd); }

    /**
     * Counts across all 24 flags, including those outside any range.
     */
    public int numVisible(){
        int result = 0;
        for (int i = 0; i < length; i++)
            if (visible[i]) result += 1;
        return result;
    }

    public void clearClotheSymbolValues() {
        for (int i = 0; i < length; i++) {
            visible[i] = false;
        }
    }
}

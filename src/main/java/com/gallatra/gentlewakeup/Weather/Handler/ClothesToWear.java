/*
 * Pairs two clothing selections for one forecast period, one for the felt minimum and one for the
 * felt maximum, and clears both together.
 */
package com.gallatra.gentlewakeup.Weather.Handler;

public class ClothesToWear {

    public ClothesToWearSet clothesToWearMinTemp;
    public ClothesToWearSet clothesToWearMaxTemp;

    public ClothesToWear(){
        clothesToWearMaxTemp = new ClothesToWearSet();
        clothesToWearMinTemp = new ClothesToWearSet();
    }

    public void clearClotheSymbolValues(){
        clothesToWearMaxTemp.clearClotheSymbolValues();
        clothesToWearMinTemp.clearClotheSymbolValues();
    }

}

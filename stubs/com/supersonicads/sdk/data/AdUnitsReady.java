/*
 * Stand-in for the ad SDK's AdUnitsReady: the counts a rewarded-video init reports.
 */
package com.supersonicads.sdk.data;

public class AdUnitsReady {
    private final int numOfAdUnits;
    private final int totalNumberCredits;
    private final int firstCampaignCredits;

    public AdUnitsReady(int numOfAdUnits, int totalNumberCredits, int firstCampaignCredits) {
        this.numOfAdUnits = numOfAdUnits;
        this.totalNumberCredits = totalNumberCredits;
        this.firstCampaignCredits = firstCampaignCredits;
    }

    public int getNumOfAdUnits() {
        return numOfAdUnits;
    }

    public int getTotalNumberCredits() {
        return totalNumberCredits;
    }

    public int getFirstCampaignCredits() {
        return firstCampaignCredits;
    }
}

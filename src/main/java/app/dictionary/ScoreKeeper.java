/*
 * Keeps a lifetime score, cached in a static field and saved in Prefs, and raises the user level
 * as that score crosses each 10,000 points. It also computes a round's score, bonus and reward
 * from counts and the current user level.
 */
package app.dictionary;

import app.core.Prefs;

public abstract class ScoreKeeper
{
    /**
     * -1 means not loaded yet; getLifeTimeScore replaces it with the stored value on first use.
     */
    private static int lifeTimeScore = -1;
    
    public static void addLifeTimeScore(int score)
    {
        int previousScore = getLifeTimeScore();
        lifeTimeScore = previousScore + score;
        Prefs.putInt("mUserLifeTimeScoreKey", lifeTimeScore);
        // The level is 1 + score/10000, capped at 4 and only ever raised: going from 9,500 to
        // 10,200 moves it from 1 to 2.
        final int newLifeTime = (1 + (lifeTimeScore / 10000));
        final int oldLifeTime = 1 + (previousScore / 10000);
        if (oldLifeTime != newLifeTime)
        {   
            final int lifetime = Math.min(newLifeTime, 4);
            if (Prefs.getUserLevel() < lifetime)
            {
                Prefs.setUserLevel(lifetime);
            }
        }
    }
    
    public static int calculateScore(final int k, final int b, final int s, int zScore)
    {
        final int multiplier = 5 * Prefs.getUserLevel();
        // zFactor is 35 - 5*level - zScore/k, clamped to [-5, 5]. At level 2 with zScore 100 and k
        // 4 it is 35-10-25 = 0, so each b earns 10. A k of 0 skips the division.
        int zFactor = Math.max(-5, 35 - multiplier - (k == 0 ? 0 : zScore / k));
        zFactor = Math.min(zFactor, 5);
        return ((10 + zFactor) * b) + (-10 * s);
    }
    
    public static int calculateBonus(final int k, final int b, final int s, int zScore)
    {
        final int multiplier = 5 * Prefs.getUserLevel();
        int zFactor = Math.max(-5, 35 - multiplier - (k == 0 ? 0 : zScore / k));
        zFactor = Math.min(zFactor, 5);
        // The bonus scales the same zFactor by b - s and never goes below zero.
        return Math.max((zFactor *  (b - s)), 0);
    }
    
    public static int calculateReward(final int k, boolean threshold)
    {
        if (threshold)
        {
            return (10 + (k / 5));
        }
        else
        {
            return (-10);
        }
    }
    
    public static int getLifeTimeScore()
    {
        if (lifeTimeScore == -1)
        {
            lifeTimeScore = Prefs.getInt("mUserLifeTimeScoreKey", 0);
        }
        return lifeTimeScore;
    }
}

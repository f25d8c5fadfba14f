package de.dalvevan.aethelJobs;

/**
 * Level and XP of one job for one player. The XP counts within the current level; a new job starts
 * at level 1 with no XP.
 */
public class JobData {

    private int level;
    private double experience;

    public JobData() {
        this(1, 0.0);
    }

    public JobData(int level, double experience) {
        this.level = level;
        this.experience = experience;
    }

    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public double getExperience() { return experience; }
    public void setExperience(double experience) { this.experience = experience; }

    public void addExperience(double amount) {
        this.experience += amount;
    }
}

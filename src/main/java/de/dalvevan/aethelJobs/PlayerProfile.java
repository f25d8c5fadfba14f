package de.dalvevan.aethelJobs;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

/**
 * In-memory job state of one player plus a dirty flag deciding whether a save writes anything.
 */
public class PlayerProfile {

    private final UUID playerUUID;
    // EnumMap ist effizienter als HashMap mit Enum-Keys
    private final Map<JobType, JobData> jobDataMap;
    /**
     * Plain boolean with no synchronization, although it is read and cleared on async save threads
     * while the main thread sets it.
     */
    private boolean needsSaving = false;

    public PlayerProfile(UUID playerUUID) {
        this.playerUUID = playerUUID;
        this.jobDataMap = new EnumMap<>(JobType.class);
        // Initialisiere Daten nur on-demand (lazy)
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    // Holt die JobData und erstellt sie ggf. mit Default-Werten
    public JobData getJobData(JobType type) {
        // Unknown jobs get a default JobData inserted on first access, and that entry is saved
        // like a loaded one.
        return jobDataMap.computeIfAbsent(type, k -> new JobData());
    }

    // Setzt die JobData (z.B. beim Laden aus dem Speicher)
    public void setJobData(JobType type, JobData data) {
        jobDataMap.put(type, data);
    }

    // Gibt alle Jobdaten zurück (z.B. zum Speichern)
    public Map<JobType, JobData> getAllJobData() {
        // Callers iterate the live map, so changes during an async save show up in the saved
        // batch.
        return jobDataMap; // Direkt zurückgeben ohne Kopie
    }

    public boolean needsSaving() {
        return needsSaving;
    }

    // Wird aufgerufen wenn sich Daten geändert haben (nach XP-Vergabe)
    public void markDirty() {
        this.needsSaving = true;
    }

    // Wird aufgerufen nachdem Daten erfolgreich gespeichert wurden
    public void markAsSaved() {
        this.needsSaving = false;
    }

}

/*
 * Contract for a player job storage backend: initialize and connect, load a player's jobs and save
 * profiles asynchronously, or save one job synchronously. shutdown defaults to disconnect.
 */
package de.dalvevan.aethelJobs;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public interface IDataStorage {

    boolean initialize();

    boolean connect();

    void disconnect();

    CompletableFuture<Map<JobType, JobData>> loadPlayerJobs(UUID playerUuid);

    CompletableFuture<Void> savePlayerProfile(PlayerProfile playerProfile);

    void savePlayerJobSync(UUID playerUuid, JobType jobType, JobData jobData);

    default void shutdown() {
        disconnect();
    }
}

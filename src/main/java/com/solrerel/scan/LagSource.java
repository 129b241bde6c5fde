package com.solrerel.scan;

import java.util.List;
import java.util.UUID;

/**
 * A cluster of entities in the world that is likely costing the client frame time,
 * located by an approximate position ({@code x}, {@code z}) and by the
 * {@link #entities} involved.
 */
public record LagSource(
        Kind kind,
        int x,
        int z,
        int severity,
        List<UUID> entities,
        String description
) {
    public enum Kind {
        /** Many mobs of one type packed close together. */
        MOB_CROWD,
        /** Many mobs underground without sky access in one chunk. */
        HIDDEN_UNDERGROUND,
        /** Many dropped items in one chunk. */
        ITEM_PILE
    }

    public LagSource {
        // An immutable copy, so later changes to the caller's list do not show. A null list or
        // null element throws NullPointerException.
        entities = List.copyOf(entities);
    }
}

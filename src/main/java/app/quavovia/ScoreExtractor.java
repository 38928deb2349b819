package app.quavovia;

import app.model.ScoreEntry;

import java.util.function.ToIntFunction;

/**
 * Maps a ScoreEntry to its serial, which lets callers sort or sum entries.
 */
public final class ScoreExtractor implements ToIntFunction {
    @Override
    public final int applyAsInt(Object entry) {
        ScoreEntry scoreEntry = (ScoreEntry) entry;
        return scoreEntry.serial;
    }
}

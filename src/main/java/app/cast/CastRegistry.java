package app.cast;

import java.util.HashMap;

public class CastRegistry {
    public CastRegistry() {
        new HashMap<>();
    }
}

package game.canvas;

/**
 * Applies the profile of the device's /id.ent record.
 */
final class DeviceConfig
{
    /** The profile is the render mode: 0 direct, 1 rotated, 2 and 3 stretched, 4 centred. */
    static void setProfile(int profile)
    {
        CGame.canvas.renderMode = profile;
    }
}

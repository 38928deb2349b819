package listeners;

/**
 * What the map would tell of its events; the map keeps none.
 */
public interface CustomEventListener
{
}

/*
 * Plain macro category record whose toString prints every field, for example "tid = 3, macro_id =
 * 1, position = 2, locale = it, name = X".
 */
package info.independent.altoadige_per_tutti.json_models;

public class MacroCategory {
    public int tid;
    public int macro_id;
    public int position;
    public String locale;
    public String name;

    @Override
    public String toString() {
        return String.format("tid = %d, macro_id = %d, position = %d, locale = %s, name = %s",
                tid,
                macro_id,
                position,
                locale,
                name
        );
    }
}

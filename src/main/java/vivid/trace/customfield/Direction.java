package vivid.trace.customfield;

import java.util.EnumSet;

public enum Direction
{
    /**
     * Each encoding is a distinct single bit, so any combination fits in the low four bits, 0x0 to
     * 0xF.
     */
    PARENTS(0x1,"parents"),
    SUBTASKS(0x2,"subtasks"),
    INWARD_ISSUE_LINKS(0x4,"inward"),
    OUTWARD_ISSUE_LINKS(0x8,"outward");

    static final int NONE = 0;

    private final int encoding;
    private final String name;

    Direction(int encoding, String name)
    {
        this.encoding = encoding;
        this.name = name;
    }

    public int getEncoding()
    {
        return encoding;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    /**
     * Parse an encoded directions value and return the set directions.
     * @param directionsValue an encoded value indicating the traversal directions for an issue.
     */
    public static EnumSet<Direction> decode(Double directionsValue)
    {
        EnumSet<Direction> set = EnumSet.noneOf(Direction.class);
        // The fraction is truncated, so 5.0 or 5.9 both give 5, meaning PARENTS and
        // INWARD_ISSUE_LINKS.
        int v = directionsValue.intValue();
        for(Direction d : Direction.values())
        {
            if((d.encoding & v) != 0)
                set.add(d);
        }
        return set;
    }

    /**
     * Encode a set of directions as a bit mask of their encodings.
     */
    public static int encode(EnumSet<Direction> directions)
    {
        // An empty set encodes to 0, the same as NONE.
        int v = 0;
        for(Direction direction : directions)
        {
            v |= direction.getEncoding();
        }
        return v;
    }

    /**
     * Decode an encoded directions value
     * and return true if the given direction is set
     * @param directionsValue value from custom field field
     * @param direction the direction to test
     */
    public static boolean has(Double directionsValue, Direction direction)
    {
        int v = directionsValue.intValue();
        // For example, 6.0 has SUBTASKS (0x2) but not PARENTS (0x1).
        return (v & direction.encoding) == direction.encoding;
    }
}

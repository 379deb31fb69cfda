/*
 * Log entry for an exception with category, level, message and stack trace, on top of the state
 * held by AbstractTimestampedData.
 */
package nl.galtatia.logging.data;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * callSuper makes equals and hashCode also compare the superclass's fields.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class ExceptionLogItem2 extends AbstractTimestampedData {
    private static final long serialVersionUID = 509500;

    private String category;
    private LogLevel level;
    private String message;
    private String stackTrace;

    public ExceptionLogItem2(){
        super(ExceptionLogItem2.class);
    }

    /**
     * Lists only the four own fields; superclass state is left out.
     */
    @Override
    public String toString() {
        return "ExceptionLogItem(category=" + getCategory() + ", level=" + getLevel() + ", message=" + getMessage()
                + ", stackTrace=" + getStackTrace() + ")";
    }
}

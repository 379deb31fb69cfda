/*
 * Empty abstract base type; its class-level Lombok accessor annotations generate nothing without
 * fields.
 */
package nl.galtatia.logging.data;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class AbstractRecord {

}

/*
 * A serializable base with no fields. Subclasses add their own string ids where they need one.
 */
package ee.valmero.model.symptom.checker;

import java.io.Serializable;

/**
 * Base of the symptom checker (Infermedica) models. These do not extend BaseEntity because their
 * ids, where they have one, are the symptom checker's string ids such as "s_21" or "p_13".
 */
public class InfermedicaBaseEntity implements Serializable {

    private static final long serialVersionUID = 20191202L;
}

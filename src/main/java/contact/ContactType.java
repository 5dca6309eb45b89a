/*
 * Enum of contact kinds, with the single constant CONTACT_TYPE_SYSTEM, used as ContactInfo's type.
 */
package contact;

public enum ContactType {
    CONTACT_TYPE_SYSTEM
}

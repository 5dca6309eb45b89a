/*
 * Plain holder of one contact: id, display name, kind and number, all public mutable fields set
 * together by the constructor.
 */
package holder;

import contact.ContactType;

public class ContactInfo {
    public String contactId;
    public String name;
    public ContactType type;
    public String number;

    public ContactInfo(String contactId, String name, ContactType type, String number) {
        this.contactId = contactId;
        this.name = name;
        this.type = type;
        this.number = number;
    }
}

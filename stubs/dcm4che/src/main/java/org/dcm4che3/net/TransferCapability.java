// Stands in for dcm4che's org.dcm4che3.net.TransferCapability: holds only the members pacsol calls,
// plus the check this package uses when it accepts presentation contexts.
package org.dcm4che3.net;

/** A SOP class ("*": any) and the transfer syntaxes ("*": any) an AE accepts in a role. */
public class TransferCapability {

    public enum Role { SCU, SCP }

    private final String commonName;
    private final String sopClass;
    private final Role role;
    private final String[] transferSyntaxes;

    public TransferCapability(String commonName, String sopClass, Role role, String... transferSyntaxes) {
        this.commonName = commonName;
        this.sopClass = sopClass;
        this.role = role;
        this.transferSyntaxes = transferSyntaxes.clone();
    }

    boolean accepts(Role role, String cuid) {
        return this.role == role && ("*".equals(sopClass) || sopClass.equals(cuid));
    }

    /** The first of the proposed transfer syntaxes this capability takes, or null. */
    String choose(String[] proposed) {
        for (String ts : proposed)
            for (String own : transferSyntaxes)
                if ("*".equals(own) || own.equals(ts))
                    return ts;
        return null;
    }
}

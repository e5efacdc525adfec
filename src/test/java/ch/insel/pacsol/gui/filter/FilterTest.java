package ch.insel.pacsol.gui.filter;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;

import org.junit.jupiter.api.Test;

/** The target form's filters, installed as TargetItemPanel does: an edit passes only as a whole. */
class FilterTest {

    private static JTextField field(DocumentFilter filter) {
        JTextField field = new JTextField();
        ((AbstractDocument) field.getDocument()).setDocumentFilter(filter);
        return field;
    }

    @Test
    void editsPassOnlyWhenTheWholeTextPasses() throws Exception {
        JTextField name = field(NameFilter.getInstance());
        name.setText("PACS_1-a");
        name.getDocument().insertString(4, "!", null);
        name.setText("ABCDEFGHIJKLMNOPQ");
        assertEquals("PACS_1-a", name.getText());
        name.getDocument().insertString(8, "BCDEFGHI", null);
        name.getDocument().insertString(0, "X", null);
        assertEquals("PACS_1-aBCDEFGHI", name.getText());
        name.setText("");
        assertEquals("", name.getText());

        JTextField ip = field(IpFilter.getInstance());
        ip.getDocument().insertString(0, "25", null);
        ip.getDocument().insertString(2, "5", null);
        ip.getDocument().insertString(3, "0", null);
        ip.getDocument().insertString(0, "a", null);
        assertEquals("255", ip.getText());
        ip.getDocument().remove(0, 1);
        assertEquals("55", ip.getText());
        ip.setText("256");
        assertEquals("55", ip.getText());
        ip.setText("0");
        assertEquals("0", ip.getText());

        JTextField port = field(PortFilter.getInstance());
        port.setText("65535");
        port.setText("65536");
        assertEquals("65535", port.getText());
        port.setText("1000");
        port.getDocument().remove(0, 1);
        assertEquals("1000", port.getText());
        port.setText("0");
        port.setText("-1");
        port.setText("99999999999");
        assertEquals("1000", port.getText());
        port.getDocument().remove(0, 4);
        assertEquals("", port.getText());
    }
}

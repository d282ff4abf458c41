/*
 * Tests the rules of the XPath mappers and verifiers. MapMessage copies from a request document,
 * held in a SimpleMessageContainer, into a response document. The value mappers (MapValue,
 * MapDate, MapProperties, MapRandomNum and MapGUID) take no request and write their value at an
 * XPath that must already exist. Each verifier is run through failure, which turns a
 * VerifyFailedException into its message and a pass into null.
 */
package com.evtetec.test.message;

import com.evtetec.exception.WrappedException;
import com.evtetec.test.message.map.MapDate;
import com.evtetec.test.message.map.MapGUID;
import com.evtetec.test.message.map.MapMessage;
import com.evtetec.test.message.map.MapProperties;
import com.evtetec.test.message.map.MapRandomNum;
import com.evtetec.test.message.map.MapValue;
import com.evtetec.test.message.verify.Verifier;
import com.evtetec.test.message.verify.VerifyContents;
import com.evtetec.test.message.verify.VerifyCount;
import com.evtetec.test.message.verify.VerifyEquals;
import com.evtetec.test.message.verify.VerifyExists;
import com.evtetec.test.message.verify.VerifyFailedException;
import com.evtetec.test.util.StubResponseUtility.SimpleMessageContainer;
import com.evtetec.xml.DOMHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.w3c.dom.Document;

import junit.framework.TestCase;

/**
 * The mappers' and verifiers' rules.
 */
public class MapVerifyTest extends TestCase {

    private static String value(Document doc, String xpath) throws WrappedException {
        // getNodeValue gives an attribute's value or a text node's text, so the XPaths passed in
        // here point at attributes or text().
        return DOMHelper.selectSingleNode(doc, xpath).getNodeValue();
    }

    public void testMapMessage() throws Exception {
        SimpleMessageContainer rq = new SimpleMessageContainer(
            DOMHelper.createDomFromString("<RQ><Person id='7'>Ann<Age>30</Age></Person></RQ>"));
        MapMessage map = new MapMessage();
        // With request set, the source for fromXPath is the request container rq.
        map.setRequest(true);
        map.setFromXPath("/RQ/Person");
        map.setToXPath("/RS/To");

        Document rs = DOMHelper.createDomFromString("<RS><To>old<Old/></To></RS>");
        map.setIncludeChildren(true);
        // With includeChildren, To's old text and <Old/> child are replaced by Person's id
        // attribute, its text and its Age child.
        map.map(rs, rq);
        assertEquals("<RS><To id=\"7\">Ann<Age>30</Age></To></RS>", DOMHelper.toXml(rs));

        rs = DOMHelper.createDomFromString("<RS><To>old</To></RS>");
        map.setIncludeChildren(false);
        map.setAsChild(true);
        // With asChild and no children, a Person copy holding only its attribute and text is
        // appended after To's existing text, and Age is left out.
        map.map(rs, rq);
        assertEquals("<RS><To>old<Person id=\"7\">Ann</Person></To></RS>", DOMHelper.toXml(rs));

        map.setFromXPath("/RQ/Person/@id");
        // An attribute source is written as an attribute of the target element, so To gains
        // id="7".
        map.map(rs, rq);
        assertEquals("7", value(rs, "/RS/To/@id"));
    }

    public void testValueMappers() throws Exception {
        // The five empty attributes are present beforehand because each mapper needs its target
        // node to exist, as the last step of this test shows.
        Document rs = DOMHelper.createDomFromString("<RS a='' b='' c='' d='' e=''/>");
        MapValue mapValue = new MapValue();
        mapValue.setValue("fixed");
        mapValue.setToXPath("/RS/@a");
        mapValue.map(rs, null);
        assertEquals("fixed", value(rs, "/RS/@a"));

        MapDate mapDate = new MapDate();
        mapDate.setFormat("yyyy-MM-dd");
        mapDate.setOffset(40);
        mapDate.setToXPath("/RS/@b");
        // An offset of 40 means today's date plus 40 days, in the given pattern.
        mapDate.map(rs, null);
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, 40);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(expected.getTime()), value(rs, "/RS/@b"));

        MapProperties mapProps = new MapProperties();
        mapProps.setPropsFile("stub_response.properties");
        mapProps.setKey("RESPONSE_DIR");
        mapProps.setToXPath("/RS/@c");
        // The value comes from the RESPONSE_DIR key of stub_response.properties, which here is
        // "stubs".
        mapProps.map(rs, null);
        assertEquals("stubs", value(rs, "/RS/@c"));

        MapRandomNum mapNum = new MapRandomNum();
        mapNum.setFormat("0.00");
        mapNum.setMin(10);
        mapNum.setMax(12);
        mapNum.setToXPath("/RS/@d");
        // Twenty draws, each checked to lie within 10 and 12 inclusive after "0.00" formatting.
        for (int i = 0; i < 20; i++) {
            mapNum.map(rs, null);
            double num = Double.parseDouble(value(rs, "/RS/@d"));
            assertTrue(num >= 10 && num <= 12);
        }

        MapGUID mapGuid = new MapGUID();
        mapGuid.setToXPath("/RS/@e");
        mapGuid.map(rs, null);
        String first = value(rs, "/RS/@e");
        mapGuid.map(rs, null);
        // Two calls must give a non-empty value and two different values.
        assertTrue(first.length() > 0 && !first.equals(value(rs, "/RS/@e")));

        mapValue.setToXPath("/RS/Missing");
        try {
            mapValue.map(rs, null);
            fail("A missing target node was mapped.");
        } catch (WrappedException expectedFailure) {
        }
    }

    /**
     * Only VerifyFailedException counts as a failure here; any other WrappedException propagates
     * and fails the test.
     */
    private static String failure(Verifier verifier, Document doc) throws WrappedException {
        try {
            verifier.verify(doc);
            return null;
        } catch (VerifyFailedException vf) {
            return vf.getMessage();
        }
    }

    public void testVerifiers() throws Exception {
        Document doc = DOMHelper.createDomFromString("<RS><Item>abc</Item><Item>x</Item></RS>");

        VerifyContents contents = new VerifyContents();
        contents.setXPath("/RS/Item/text()");
        contents.setStartsWith("a");
        contents.setContains("b");
        contents.setEndsWith("c");
        assertNull(failure(contents, doc));
        contents.setStartsWith("z");
        contents.setContains("y");
        contents.setEndsWith("q");
        // All three reasons appear in one message, so VerifyContents checks every condition and
        // does not stop at the first failure.
        String msg = failure(contents, doc);
        assertTrue(msg, msg.contains("Does not start with:'z'") && msg.contains("Does not contain:'y'")
                   && msg.contains("Does not end with:'q'"));

        VerifyCount count = new VerifyCount();
        count.setXPath("/RS/Item");
        count.setCount(2);
        assertNull(failure(count, doc));
        // Two Item elements exist, so a count of 3 fails.
        count.setCount(3);
        assertNotNull(failure(count, doc));

        VerifyEquals equals = new VerifyEquals();
        equals.setXPath("/RS/None/text()");
        equals.setValue("abc");
        // A missing node is a failure that reports its value as 'null', not an exception.
        assertTrue(failure(equals, doc).contains("Node Value:'null'"));
        equals.setXPath("/RS/Item/text()");
        assertNull(failure(equals, doc));

        VerifyExists exists = new VerifyExists();
        exists.setXPath("/RS/None");
        // The existsFlag sets the expectation. With true, the absent None fails. With false, it
        // passes, while the present Item fails.
        exists.setExistsFlag(true);
        assertNotNull(failure(exists, doc));
        exists.setExistsFlag(false);
        assertNull(failure(exists, doc));
        exists.setXPath("/RS/Item");
        assertNotNull(failure(exists, doc));
    }
}

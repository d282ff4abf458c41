/*
 * Holds a response's message data string and a map list that callers fill through the reference
 * getMapList returns, since the list has no setter.
 */
package com.evtetec.test.message;

import java.util.ArrayList;
import java.util.List;

public class StubResponseMessage {

  private List mapList = new ArrayList();
  private String messageData;

  public List getMapList() {
    return mapList;
  }

  public String getMessageData() {
    return messageData;
  }

  public void setMessageData(String string) {
    messageData = string;
  }

}

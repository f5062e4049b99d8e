package com.elrorio.inet.mft.transport.web.accounts.password;

import org.junit.jupiter.api.Test;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ChallengeTest {

    @Test
    void storedChallengesComeBackWithTheirStateAndExpire() {
        Challenge challenge = new Challenge("abc123");
        challenge.setDomain("Default");
        challenge.setLogin("alice");
        challenge.setUsed(true);
        challenge.setExpirationDate(new Date(System.currentTimeMillis() + 60000));
        List<Challenge> list = new ArrayList<Challenge>();
        list.add(challenge);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLEncoder encoder = new XMLEncoder(out);
        encoder.writeObject(list);
        encoder.close();
        @SuppressWarnings("unchecked")
        List<Challenge> read = (List<Challenge>) new XMLDecoder(new ByteArrayInputStream(out.toByteArray())).readObject();

        Challenge copy = read.get(0);
        assertEquals("abc123", copy.getId());
        assertEquals("alice", copy.getLogin());
        assertEquals("Default", copy.getDomain());
        assertTrue(copy.isUsed());
        assertFalse(copy.isExpired());
        copy.setExpirationDate(new Date(System.currentTimeMillis() - 1));
        assertTrue(copy.isExpired());
    }
}

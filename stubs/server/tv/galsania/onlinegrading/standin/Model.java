// Stand-in for the app's backend: the stored records of the in-memory server, as read from seed.json.
package tv.galsania.onlinegrading.standin;

import java.util.List;
import java.util.Map;

/**
 * Plain field-only record classes with no behavior: Seed bundles every stored collection and
 * setting, and the other classes are the records nested inside it.
 */
final class Model {

    private Model() {
    }

    static class Seed {
        Version version;
        int open_exercise;
        List<String> score, ethnics;
        String postage_phrase, declare;
        Map<String, Doc> docs;
        Map<String, String> files;
        List<Map<String, String>> phones;
        List<Country> countries;
        List<Subject> subjects;
        List<User> users;
        List<Examinee> examinees;
        List<Order> orders;
        List<Application> applications;
        List<Video> videos;
        List<Message> messages;
        List<Doc> news, intros;
        List<Geo> geo;
    }

    static class Version {
        int version, coerce_version;
        String version_name, desc;
    }

    static class Doc {
        int id;
        boolean top;
        String title, time, content;
    }

    static class Country {
        int ctid, expense;
        String country;
    }

    static class Subject {
        int sid, query;
        int[] reg, exam;
        String subject, title, pic;
        List<Level> levels;
        /**
         * Marked transient, so Java serialization leaves these fields out.
         */
        transient long regFrom, regTo, examFrom, examTo, queryAt;
    }

    static class Level {
        int lid, price;
        String levelname, standard, video_url;
        List<Topic> topics;
    }

    static class Topic {
        int ecid;
        String content;
    }

    static class User {
        long uid;
        int sex;
        boolean active;
        String phone, email, password, nickname, truename, birthday, address, avatar;
    }

    static class Examinee {
        int eid;
        long uid;
        String truename, sex, idcard, birthday, phone, ctid, address, nationality, ethnic, photo;
    }

    static class Order {
        int oid, sid, lid, num, price, postage, total, orstate;
        long uid;
        List<Integer> eids;
        String creatime, paytype;
    }

    static class Application {
        int aid, eid, sid, lid, oid, score;
        String applytime, tnum, comment, compose, cert;
    }

    static class Video {
        int vid, aid, ecid, checkstate;
        long uploadId;
        String duration, creatime;
    }

    static class Message {
        int mid, eid, isread;
        long uid;
        String truename, title, content, time;
    }

    static class Geo {
        double lat, lng;
        String city;
    }
}

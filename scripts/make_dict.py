#!/usr/bin/env python3
"""Builds src/main/assets/gyh_yunghugh.awb, the dictionary data file, from Debian's unicode-data
(the Unihan files and CJKRadicals.txt under /usr/share/unicode): a zip with one entry, GHY.DAT,
the SQLite file holding table ghy_yunghugh, one row per character from U+4E00 to U+9FA5."""
import bz2, os, sqlite3, tempfile, unicodedata, zipfile

UNI = "/usr/share/unicode/"
OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets", "gyh_yunghugh.awb")


def unihan(name):
    data = {}
    with bz2.open(UNI + "Unihan_" + name + ".txt.bz2", "rt", encoding="utf-8") as f:
        for line in f:
            if line.startswith("U+"):
                cp, key, value = line.rstrip("\n").split("\t", 2)
                data.setdefault(int(cp[2:], 16), {})[key] = value
    return data


def toneless(reading):  # hǎo -> hao, lǜ -> lv
    plain = unicodedata.normalize("NFD", reading).replace("u\u0308", "v")
    return "".join(c for c in plain if not unicodedata.combining(c)).lower()


def readings(fields):  # kMandarin first, then the dictionaries' readings, each once
    found = fields.get("kMandarin", "").split()
    for key in ("kHanyuPinyin", "kXHC1983"):
        for entry in fields.get(key, "").split():
            found += entry.split(":")[-1].split(",")
    return list(dict.fromkeys(found))


radicals = {}  # radical number as kRSUnicode writes it ("38", "120'") -> its character
with open(UNI + "CJKRadicals.txt", encoding="utf-8") as f:
    for line in f:
        parts = [p.strip() for p in line.split("#")[0].split(";")]
        if len(parts) == 3 and parts[2]:
            radicals[parts[0]] = chr(int(parts[2], 16))

shapes, texts = unihan("IRGSources"), unihan("Readings")
strokes = {cp: int(f["kTotalStrokes"].split()[0]) for cp, f in shapes.items() if "kTotalStrokes" in f}

path = os.path.join(tempfile.mkdtemp(), "GHY.DAT")
db = sqlite3.connect(path)
db.execute("CREATE TABLE ghy_yunghugh (_id INTEGER PRIMARY KEY, zi TEXT, yinjie TEXT, bs TEXT, "
           "bsbh INTEGER, zbh INTEGER, shiyi TEXT, bsh INTEGER)")
for cp in range(0x4E00, 0x9FA6):
    radical, rest = shapes[cp]["kRSUnicode"].split()[0].rsplit(".", 1)
    bs = radicals[radical]
    said = readings(texts.get(cp, {}))
    shiyi = "\n".join(x for x in (", ".join(said), texts.get(cp, {}).get("kDefinition", "")) if x)
    db.execute("INSERT INTO ghy_yunghugh VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
               (cp - 0x4E00 + 1, chr(cp), toneless(said[0]) if said else "", bs, strokes[ord(bs)],
                strokes[cp], shiyi, int(rest)))
db.commit()
db.execute("VACUUM")
db.close()

with zipfile.ZipFile(OUT, "w", zipfile.ZIP_DEFLATED) as z:
    z.write(path, "GHY.DAT")
print(OUT, os.path.getsize(path), "bytes of SQLite,", os.path.getsize(OUT), "zipped")

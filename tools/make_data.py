#!/usr/bin/env python3
"""Rebuilds the data the app reads, from tools/words.csv and the tables below:

  src/main/assets/databases/FELData.db   word database (WordRepository, version 37)
  src/main/assets/Phonemes.xml           letter groups for the phonemes panel (GlossaryParser)
  src/main/assets/slangs.txt             words masked in speech results (AppUtils.loadSlangWords)
  src/main/res/raw/images.jpg            image pack: one PNG per media id (RawResourceStore)
  src/main/res/raw/audio.mp3             sound pack: one MP3 per word and per phoneme

Needs python3, espeak-ng and sox with MP3 support (apt-get install espeak-ng sox libsox-fmt-all).
Run from anywhere: python3 tools/make_data.py
"""
import colorsys
import csv
import os
import sqlite3
import struct
import subprocess
import tempfile
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ASSETS = os.path.join(ROOT, 'src', 'main', 'assets')
RAW = os.path.join(ROOT, 'src', 'main', 'res', 'raw')

# LanguageID, LanguageCode, LanguageName, LanguageSupport, MinSearchChars, IsRTL,
# LanguageCodeAndroid, LanguageCodeSpeech, VoiceRecognition
LANGUAGES = [
    (1, 'it', 'Italiano', 1, 3, 0, 'it', 'it-IT', 1),
    (2, 'en', 'English', 1, 3, 0, 'en', 'en-US', 1),
    (3, 'de', 'Deutsch', 1, 3, 0, 'de', 'de-DE', 1),
    (4, 'es', 'Español', 1, 3, 0, 'es', 'es-ES', 1),
]
# name of each language (row) in it, en, de, es (columns)
LANGUAGE_TITLES = {
    'it': ['Italiano', 'Italian', 'Italienisch', 'Italiano'],
    'en': ['Inglese', 'English', 'Englisch', 'Inglés'],
    'de': ['Tedesco', 'German', 'Deutsch', 'Alemán'],
    'es': ['Spagnolo', 'Spanish', 'Spanisch', 'Español'],
}
# GameType (GameTypes.GameType ordinal) -> name in it, en, de, es
GAMES = {
    1: ['Vocabolario', 'Vocabulary', 'Wortschatz', 'Vocabulario'],
    2: ["Trova l'immagine", 'Find the image', 'Finde das Bild', 'Encuentra la imagen'],
    3: ['Scegli la parola', 'Choose the word', 'Wähle das Wort', 'Elige la palabra'],
    4: ['Ascolta e scegli', 'Listen and choose', 'Hören und wählen', 'Escucha y elige'],
    5: ['Abbina le parole', 'Match the words', 'Wörter zuordnen', 'Relaciona las palabras'],
    6: ['Ascolta e scrivi', 'Listen and write', 'Hören und schreiben', 'Escucha y escribe'],
    7: ['Scrivi la parola', 'Write the word', 'Schreibe das Wort', 'Escribe la palabra'],
}
CODES = ['it', 'en', 'de', 'es']
# ids the hub adds itself (GameListManager.allTasksFinished); they need an image only
HUB_IDS = [16901, 16902, 16903, 16904, 16905, 16926]
CHECKED = 26 ** 3  # GameListManager.loadImage asks for a row's checked picture under id + 17576

# Phonemes.xml: groups of Italian spelling units (matched against the word text by
# GlossaryParser.splitIntoPhonemes), each unit with the syllable its sound says.
PHONEME_GROUPS = [
    ('Vocali', [('a', 'a'), ('e', 'e'), ('i', 'i'), ('o', 'o'), ('u', 'u')]),
    ('Consonanti', [('b', 'ba'), ('c', 'ca'), ('d', 'da'), ('f', 'fa'), ('g', 'ga'), ('l', 'la'),
                    ('m', 'ma'), ('n', 'na'), ('p', 'pa'), ('r', 'ra'), ('s', 'sa'), ('t', 'ta'),
                    ('v', 'va'), ('z', 'za')]),
    ('Gruppi di lettere', [('ci', 'ci'), ('gi', 'gi'), ('che', 'che'), ('chi', 'chi'),
                           ('gli', 'gli'), ('sce', 'sce'), ('sci', 'sci'), ('qu', 'qua')]),
]
PHONEME_FIRST_ID = 15001
ARTICLES = ['il ', "l'", 'la ', 'le ', 'i ', 'gli ', 'lo ']  # FeatureFlags' Italian articles

SLANGS = ['cazzo', 'merda', 'stronzo', 'stronza', 'vaffanculo', 'coglione', 'puttana', 'bastardo']

# 5x7 capitals, one row per number, bit 4 = left column
FONT = {
    'A': [14, 17, 17, 17, 31, 17, 17], 'B': [30, 17, 17, 30, 17, 17, 30], 'C': [14, 17, 16, 16, 16, 17, 14],
    'D': [28, 18, 17, 17, 17, 18, 28], 'E': [31, 16, 16, 30, 16, 16, 31], 'F': [31, 16, 16, 30, 16, 16, 16],
    'G': [14, 17, 16, 23, 17, 17, 15], 'H': [17, 17, 17, 31, 17, 17, 17], 'I': [14, 4, 4, 4, 4, 4, 14],
    'J': [7, 2, 2, 2, 2, 18, 12], 'K': [17, 18, 20, 24, 20, 18, 17], 'L': [16, 16, 16, 16, 16, 16, 31],
    'M': [17, 27, 21, 21, 17, 17, 17], 'N': [17, 17, 25, 21, 19, 17, 17], 'O': [14, 17, 17, 17, 17, 17, 14],
    'P': [30, 17, 17, 30, 16, 16, 16], 'Q': [14, 17, 17, 17, 21, 18, 13], 'R': [30, 17, 17, 30, 20, 18, 17],
    'S': [15, 16, 16, 14, 1, 1, 30], 'T': [31, 4, 4, 4, 4, 4, 4], 'U': [17, 17, 17, 17, 17, 17, 14],
    'V': [17, 17, 17, 17, 17, 10, 4], 'W': [17, 17, 17, 21, 21, 21, 10], 'X': [17, 17, 10, 4, 10, 17, 17],
    'Y': [17, 17, 17, 10, 4, 4, 4], 'Z': [31, 1, 2, 4, 8, 16, 31],
}


def read_words():
    with open(os.path.join(ROOT, 'tools', 'words.csv'), encoding='utf-8', newline='') as f:
        rows = list(csv.DictReader(f))
    for r in rows:
        r['id'], r['parent'], r['level'] = int(r['id']), int(r['parent']), int(r['level'])
        if not 7 < r['id'] < 16900:   # 1-7 are the game types' images, 16900 up the hub's own ids
            raise SystemExit('media id %d out of range' % r['id'])
    # countWordsPerLevel reads levels 1, 2, 3 of each set, and games want 4 words of one level
    for s in {r['parent'] for r in rows if r['level'] > 0}:
        for level in (1, 2, 3):
            if sum(1 for r in rows if r['parent'] == s and r['level'] == level) < 4:
                raise SystemExit('word set %d has fewer than 4 words of level %d' % (s, level))
    return rows


def noun(text):
    for a in ARTICLES:
        if text.startswith(a):
            return text[len(a):]
    return text


# ---------------------------------------------------------------- database

def make_db(rows, path):
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.executescript('''
        CREATE TABLE android_metadata (locale TEXT);
        CREATE TABLE Languages (LanguageID INTEGER PRIMARY KEY, LanguageCode TEXT, LanguageName BLOB,
            LanguageSupport INTEGER, MinSearchChars INTEGER, IsRTL INTEGER, LanguageCodeAndroid TEXT,
            LanguageCodeSpeech TEXT, VoiceRecognition INTEGER);
        CREATE TABLE LangTrans (LangIDFrom INTEGER, LangIDTo INTEGER, LangTitle TEXT);
        CREATE TABLE Media (MediaID INTEGER PRIMARY KEY, ParentID INTEGER, LevelDifficulty INTEGER);
        CREATE TABLE Words (MediaID INTEGER, LanguageID INTEGER, Word BLOB, Phoneme BLOB,
            PRIMARY KEY (MediaID, LanguageID));
        CREATE TABLE Games (GameType INTEGER, GameName BLOB, LangCode TEXT);
        CREATE TABLE Notifications (MediaID INTEGER PRIMARY KEY);
        CREATE INDEX MediaParent ON Media (ParentID);
    ''')
    db.execute("INSERT INTO android_metadata VALUES ('en_US')")
    lang_id = {}
    for lang in LANGUAGES:
        lang_id[lang[1]] = lang[0]
        db.execute('INSERT INTO Languages VALUES (?,?,?,?,?,?,?,?,?)',
                   lang[:2] + (lang[2].encode('utf-8'),) + lang[3:])
    for code, titles in LANGUAGE_TITLES.items():
        for to, title in zip(CODES, titles):
            db.execute('INSERT INTO LangTrans VALUES (?,?,?)', (lang_id[code], lang_id[to], title))
    for r in rows:
        db.execute('INSERT INTO Media VALUES (?,?,?)', (r['id'], r['parent'], r['level']))
        for code in CODES:
            phoneme = r['ipa'].encode('utf-8') if code == 'it' and r['ipa'] else None
            db.execute('INSERT INTO Words VALUES (?,?,?,?)',
                       (r['id'], lang_id[code], r[code].encode('utf-8'), phoneme))
        if r['notify']:
            db.execute('INSERT INTO Notifications VALUES (?)', (r['id'],))
    for game, names in GAMES.items():
        for code, name in zip(CODES, names):
            db.execute('INSERT INTO Games VALUES (?,?,?)', (game, name.encode('utf-8'), code))
    db.execute('PRAGMA user_version = 37')
    db.commit()
    db.close()


# ---------------------------------------------------------------- phonemes

def split_units(units, form):
    """Same greedy split as GlossaryParser.splitIntoPhonemes: (start, unit or None) pairs."""
    by_char = {}
    for u in units:
        lst = by_char.setdefault(u[0], [])
        i = 0
        while i < len(lst) and len(lst[i]) >= len(u):
            i += 1
        lst.insert(i, u)
    out, pos = [], 0
    while pos < len(form):
        for u in by_char.get(form[pos], []):
            if form[pos:pos + len(u)].lower() == u.lower():
                out.append((pos, u))
                pos += len(u)
                break
        else:
            out.append((pos, None))
            pos += 1
    return out


def make_phonemes(rows, path):
    """Writes Phonemes.xml; returns [(phoneme id, text to say)] for the sound pack."""
    words = [r for r in rows if r['level'] > 0]
    units = [u for _, group in PHONEME_GROUPS for u, _ in group]
    samples = {u: [] for u in units}
    for r in words:
        text = r['it']
        start = len(text) - len(noun(text))
        parts = split_units(units, text)
        for pos, u in parts:
            if u is None and text[pos].isalpha():
                raise SystemExit('no phoneme unit for %r in %r' % (text[pos], text))
        seen = set()
        for pos, u in parts:
            if u and pos >= start and u not in seen and len(samples[u]) < 2:
                seen.add(u)
                samples[u].append((r['id'], text[:pos] + '/' + u + '/' + text[pos + len(u):]))
    lines = ['<?xml version="1.0" encoding="utf-8"?>', '<phonemes>']
    sounds, pid = [], PHONEME_FIRST_ID
    for gid, (name, group) in enumerate(PHONEME_GROUPS, 1):
        lines.append('  <pgroup id="%d" value="%s">' % (gid, name))
        for u, say in group:
            if not samples[u]:
                raise SystemExit('phoneme %r is used by no word' % u)
            lines.append('    <phoneme id="%d" value="%s">' % (pid, u))
            for sid, text in samples[u]:
                lines.append('      <sample id="%d" value="%s"/>' % (sid, text))
            lines.append('    </phoneme>')
            sounds.append((pid, say))
            pid += 1
        lines.append('  </pgroup>')
    lines.append('</phonemes>')
    with open(path, 'w', encoding='utf-8', newline='\n') as f:
        f.write('\n'.join(lines) + '\n')
    return sounds


# ---------------------------------------------------------------- images

def png(width, height, pixel):
    raw = b''.join(b'\0' + bytes(c for x in range(width) for c in pixel(x, y)) for y in range(height))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def image(hue, value, letter, size=128):
    """A disc of one colour on white, with a white capital (if any) in its middle."""
    colour = tuple(round(c * 255) for c in colorsys.hsv_to_rgb(hue, 0.75, value))
    glyph, scale = FONT.get(letter), 10
    gx, gy = size // 2 - 5 * scale // 2, size // 2 - 7 * scale // 2
    r2 = (size // 2 - 6) ** 2

    def pixel(x, y):
        if (x - size // 2 + 0.5) ** 2 + (y - size // 2 + 0.5) ** 2 > r2:
            return (255, 255, 255)
        cx, cy = (x - gx) // scale, (y - gy) // scale
        if glyph and 0 <= cx < 5 and 0 <= cy < 7 and glyph[cy] >> (4 - cx) & 1:
            return (255, 255, 255)
        return colour
    return png(size, size, pixel)


def make_images(rows):
    images, groups = {}, 0
    for r in rows:
        if r['level'] > 0:   # word: 4 per level, 90 degrees apart, levels 30 degrees apart
            k = (r['id'] % 100 - 1) % 4
            hue = (k * 90 + (r['level'] - 1) * 30 + r['parent'] % 7 * 7) / 360
            images[r['id']] = image(hue, 0.8, noun(r['it'])[0].upper())
        else:                # category or word set: darker; brighter when checked in the hub
            images[r['id']] = image(groups * 67 % 360 / 360, 0.55, r['it'][0].upper())
            images[r['id'] + CHECKED] = image(groups * 67 % 360 / 360, 1.0, r['it'][0].upper())
            groups += 1
    for game, names in GAMES.items():
        images[game] = image(game * 51 % 360 / 360, 0.65, names[0][0].upper())
        images[game + CHECKED] = image(game * 51 % 360 / 360, 1.0, names[0][0].upper())
    for i, hub in enumerate(HUB_IDS):
        images[hub] = image(i * 60 / 360, 0.45, None)
    return images


# ---------------------------------------------------------------- sounds

def speak(text, tmp):
    wav, mp3 = os.path.join(tmp, 'w.wav'), os.path.join(tmp, 'w.mp3')
    subprocess.run(['espeak-ng', '-v', 'it', '-s', '140', '-w', wav, text], check=True)
    subprocess.run(['sox', wav, '-r', '22050', '-c', '1', '-C', '32', mp3,
                    'silence', '1', '0.01', '0.5%', 'reverse', 'silence', '1', '0.01', '0.5%', 'reverse'],
                   check=True)
    with open(mp3, 'rb') as f:
        return f.read()


def make_sounds(rows, phoneme_sounds):
    sounds = {}
    with tempfile.TemporaryDirectory() as tmp:
        for r in rows:
            if r['level'] > 0:
                sounds[r['id']] = speak(r['it'], tmp)
        for pid, say in phoneme_sounds:
            sounds[pid] = speak(say, tmp)
    return sounds


# ---------------------------------------------------------------- packs

def key(media_id):
    """Media id -> 3-letter base-26 key, 'a' = 0 (PackReader.decodeBase26); the checked pictures'
    ids (CHECKED and up) take a first digit past 'z' ('{' = 26), as decodeBase26 reads it."""
    if not 0 <= media_id < 31 * 26 ** 2:
        raise SystemExit('media id %d does not fit a 3-letter key' % media_id)
    return chr(97 + media_id // 26 ** 2) + ''.join(chr(97 + media_id // 26 ** p % 26) for p in (1, 0))


def write_pack(entries, path):
    """8 hex digits of count, then per entry key + 8 hex digits of its absolute offset, then the
    payloads in index order; an entry runs to the next offset (the last to the end of file)."""
    ids = sorted(entries)
    offset = 8 + len(ids) * (3 + 8)
    index = ['%08x' % len(ids)]
    for i in ids:
        index.append(key(i) + '%08x' % offset)
        offset += len(entries[i])
    with open(path, 'wb') as f:
        f.write(''.join(index).encode('ascii'))
        for i in ids:
            f.write(entries[i])


def main():
    rows = read_words()
    os.makedirs(os.path.join(ASSETS, 'databases'), exist_ok=True)
    os.makedirs(RAW, exist_ok=True)
    make_db(rows, os.path.join(ASSETS, 'databases', 'FELData.db'))
    phoneme_sounds = make_phonemes(rows, os.path.join(ASSETS, 'Phonemes.xml'))
    with open(os.path.join(ASSETS, 'slangs.txt'), 'w', encoding='utf-8', newline='\n') as f:
        f.write('\n'.join(SLANGS) + '\n')
    write_pack(make_images(rows), os.path.join(RAW, 'images.jpg'))
    write_pack(make_sounds(rows, phoneme_sounds), os.path.join(RAW, 'audio.mp3'))


if __name__ == '__main__':
    main()

#!/usr/bin/env python3
"""Writes the placeholder data, art and audio under src/main/resources (run from the project root).

Plain coloured boxes, silent audio and simple maps: full-width one-way floors joined by ladders.
Prints AnimTable.segmentOffsets if the sheet length no longer matches AnimTable.java.
"""
import os, struct, zlib

RES = 'src/main/resources/'
NIMG, NSETS, NSEQ, NFR = 875, 50, 34, 12


def out(path, data):
    os.makedirs(os.path.dirname(RES + path), exist_ok=True)
    open(RES + path, 'wb').write(data)


def h(*v):
    return struct.pack('>%dh' % len(v), *v)


def a2(rows):
    return h(len(rows)) + b''.join(h(len(r), *r) for r in rows)


def a3(x):
    return h(len(x)) + b''.join(a2(r) for r in x)


def png(w, ht, pix, colours):
    """8-bit palette PNG; index 0 is transparent, pix holds one index per pixel."""
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    pal = b''.join(struct.pack('>I', c)[1:] for c in colours)
    raw = b''.join(b'\0' + bytes(pix[y * w:(y + 1) * w]) for y in range(ht))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, ht, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', pal) + chunk(b'tRNS', b'\0') + chunk(b'IDAT', zlib.compress(raw, 9))
            + chunk(b'IEND', b''))


# ---- image cells: id -> (w, h, colour, anchored at the feet) ----
FEET, MID = 1, 0
cell = {}
for ids, w, ht, c, a in [
        ((0,), 16, 48, 0x2040ff, FEET),                              # hero
        ((1, 2, 3, 11, 28, 34, 42, 43), 16, 48, 0xe02020, FEET),     # monsters
        ((4,), 16, 16, 0x900000, FEET),                              # ceiling camera
        ((35, 36), 60, 24, 0x9040c0, FEET),                          # cars
        ((40,), 16, 8, 0x40ff40, FEET),                              # mine (also an item icon)
        ((6, 10, 38), 48, 12, 0xa06030, MID),                        # platforms
        ((7, 12, 39), 12, 24, 0xff8000, MID),                        # switches, candles
        ((8, 37), 24, 24, 0x804000, MID),                            # doors, jumpers
        ((20, 21, 22, 26, 33, 41, 44, 49), 16, 16, 0x00c000, MID),   # item icons and pickups
        ((46, 48), 16, 16, 0xffff00, MID),                           # hit effects
        ((47, 5, 9, 15, 23), 8, 8, 0xc0c0c0, MID),                   # shot, unused sets
        ((13,), 176, 23, 0x404040, MID),                             # HUD panel
        ((14,), 34, 6, 0xff0000, MID), ((24,), 32, 3, 0x00ffff, MID), ((25,), 40, 4, 0xff8000, MID),
        ((16,), 41, 18, 0x606080, MID), ((17,), 41, 18, 0x806060, MID),
        ((18,), 20, 20, 0x808080, MID), ((19,), 20, 20, 0xa0a0a0, MID),
        ((27, 29, 30, 31, 32, 45), 32, 32, 0xf0c090, MID),           # speaker portraits
        ((50,), 24, 24, 0, MID),                                     # tiles 50..58, air is clear
        ((51,), 24, 24, 0x806040, MID), ((52,), 24, 24, 0x606060, MID), ((53,), 24, 24, 0xe0c000, MID),
        ((54, 55), 24, 24, 0xff8000, MID), ((56,), 24, 24, 0x00a000, MID),
        ((57,), 24, 24, 0x00c0c0, MID), ((58,), 24, 24, 0xa000a0, MID),
        ((59,), 12, 12, 0xffd700, MID),                              # second piece of frame 28/1/0
        ((60,), 24, 24, 0x5080a0, MID),                              # map decoration
        ((464,), 40, 40, 0xffffff, MID)]:                            # loading picture
    for i in ids:
        cell[i] = (w, ht, c, a)

# shelf-pack one cut per distinct cell into a 200 px wide sheet
W, x, y, rowh, colours, place, shapes = 200, 0, 0, 0, [0], {}, []
for i in sorted(cell):
    w, ht, c, a = cell[i]
    if c not in colours:
        colours.append(c)
    if x + w > W:
        x, y, rowh = 0, y + rowh, 0
    place[i] = (x, y)
    x, rowh = x + w, max(rowh, ht)
HT = y + rowh
pix = bytearray(W * HT)
for i, (px, py) in place.items():
    w, ht, c, a = cell[i]
    for r in range(py, py + ht):
        pix[r * W + px:r * W + px + w] = bytes([colours.index(c)]) * w
for i in range(NIMG):
    j = i if i in cell else (464 if 464 <= i <= 467 else 5)
    shapes.append([0, place[j][0], place[j][1], cell[j][0], cell[j][1]])
spg = png(W, HT, pix, colours)
out('res/mapedit.spg', spg)


# ---- animation tables: set s draws image s in every frame ----
def piece(s):
    w, ht, c, a = cell[s]
    return [s, -w // 2, -ht if a else -ht // 2]


refs, boxes = [], []
for s in range(NSETS):
    p = piece(s)
    refs.append([[p] * NFR for q in range(NSEQ)])
    boxes.append([[p[1], p[2] + cell[s][1], cell[s][0], cell[s][1]]] * NSEQ)
refs[28][1] = [piece(28) + [59, -6, -30]] + refs[28][1][1:]
frame_refs = h(NSETS) + b''.join(a3(r) for r in refs)
out('res/mapedit.init.bin', a2(shapes) + a3([[[60, 0, 0]]]) + a3(boxes) + frame_refs)
out('res/mapedit.level.bin', a2([[1, 1, 0]]))   # one decoration; every level reads it
out('res/picFile.bin', h(1, 0) + a2([range(NIMG)]) + h(0, 0))

# ---- maps: (cols, rows, floor rows, ladder column per floor pair) ----
AIR, FLOOR, WALL, LADDER, POLETOP, POLE, LEDGE, BAR, STEP = range(1, 10)
MAPS = [
    (52, 10, [7], []), (19, 10, [7], []), (8, 10, [7], []), (18, 14, [4, 5, 11], [6, 12]),
    (32, 20, [4, 5, 9, 13, 17, 19], [5, 10, 16, 21, 26]), (19, 10, [7], []),
    (62, 18, [8, 15], [31]), (21, 11, [6, 8], [8]), (21, 20, [7, 9, 17], [5, 14]),
    (25, 32, [8, 17, 23, 29], [6, 12, 16]), (16, 18, [8, 15], [8]), (22, 14, [11], []),
    (16, 12, [9], []), (9, 15, [2, 7], [4]), (8, 11, [8], []), (8, 10, [7], []),
    (39, 10, [8], []), (14, 15, [9], []), (38, 18, [3, 7, 15], [12, 25]), (13, 18, [4, 15], [6]),
    (18, 14, [11], []), (42, 12, [9], []), (24, 27, [6, 10, 17, 24], [6, 12, 18]),
    (16, 18, [8, 15], [8]), (12, 17, [5, 11, 15], [4, 6]), (38, 12, [9], []), (19, 22, [10, 19], [9])]
# area 0: a wall with a ledge, a step, an overhead bar, a ladder, a platform and a pole
EXTRA0 = [(FLOOR, 6, 5, 13, 5), (WALL, 5, 6, 5, 6), (LEDGE, 5, 5, 5, 5), (STEP, 19, 6, 19, 6),
          (BAR, 38, 4, 40, 4), (LADDER, 42, 5, 42, 6), (FLOOR, 43, 5, 51, 5),
          (POLETOP, 47, 4, 47, 4), (POLE, 47, 5, 47, 6)]
head, body = bytes([len(MAPS)]), b''
for st, (cols, rows, floors, ladders) in enumerate(MAPS):
    g = [[AIR] * rows for c in range(cols)]
    rects = [(FLOOR, 0, f, cols - 1, f) for f in floors]
    rects += [(LADDER, c, floors[k], c, floors[k + 1] - 1) for k, c in enumerate(ladders)]
    for t, c0, r0, c1, r1 in rects + (EXTRA0 if st == 0 else []):
        for c in range(c0, c1 + 1):
            g[c][r0:r1 + 1] = [t] * (r1 - r0 + 1)
    head += bytes([cols, rows])
    body += b''.join(bytes(col) for col in g)
out('res/mapedit.map', head + body)

# ---- dialog entries 0..25: one page each, speaker prefix 0NN ----
out('res/dialog.txt', ('|' + ''.join('&0%02d对话%d|' % (n % 7, n) for n in range(26))).encode('utf-8'))

# ---- full-screen and UI pictures, one plain colour each ----
for name, w, ht, c in [('bg00', 176, 220, 0x202020), ('sp', 176, 220, 0x203060), ('ui2', 16, 16, 0x304030),
                       ('feng', 176, 220, 0x602020), ('key1', 40, 20, 0x808000), ('key2', 40, 20, 0xc0c080),
                       ('num', 16, 16, 0x808080), ('qishi', 120, 60, 0x604080), ('bg0', 176, 220, 0x102030),
                       ('bg1', 176, 220, 0x203010), ('bg2', 176, 220, 0x301020), ('icon', 32, 32, 0x40a0a0)]:
    out('images/%s.png' % name, png(w, ht, b'\1' * (w * ht), [0, c]))

# ---- audio: 0.1 s of 8 kHz 8-bit silence; a MIDI track holding 2 s of rest ----
pcm = b'\x80' * 800
wav = (b'RIFF' + struct.pack('<I', 36 + len(pcm)) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
       + b'data' + struct.pack('<I', len(pcm)) + pcm)
trk = b'\x00\xff\x51\x03\x07\xa1\x20\x83\x00\xff\x2f\x00'
mid = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(trk)) + trk
for name in ('hit', 'shoot1', 'shoot2', 'walk'):
    out(name + '.wav', wav)
for name in ('ui', '14'):
    out(name + '.mid', mid)

seg = 'segmentOffsets = {0, %d}' % len(spg)
if seg not in open('src/main/java/AnimTable.java', encoding='utf-8').read():
    print('AnimTable.java needs: ' + seg)
